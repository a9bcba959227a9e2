/*
 * Keeps a set of objects in two parallel arrays, where hashes[i] holds the hash of array[i] and
 * the live entries fill indices 0 to count-1. Lookups go through ArraySetLookup.indexOf, whose
 * result is either the slot where the element was found or the bitwise complement of the slot
 * where it belongs. add shifts the tail right to open that slot, and removeAt shifts it left to
 * close a gap, growing or shrinking the arrays when needed. The bulk operations are built on add,
 * remove and removeAt. Each mutator saves count on entry and throws
 * ConcurrentModificationException if count has changed by the time it writes.
 */
package unnamed;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.Set;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;

public final class ArraySet implements Collection, Set, MutableSetLike, SetLike {
    /**
     * Number of live entries; slots at count and above in both arrays are spare capacity whose
     * contents are ignored.
     */
    public int count;
    /**
     * Holds the hash of the element at the same index in array, with null stored as 0; it starts
     * as the shared empty array, so an empty set allocates nothing.
     */
    public int[] hashes = EmptyArrays.INTS;
    public Object[] array = EmptyArrays.OBJECTS;

    /**
     * Closes the gap at index and returns the element that was there; a set with one entry or none
     * is reset through clear instead of being shifted.
     */
    public final Object removeAt(int index) {
        int count = this.count;
        Object[] array = this.array;
        Object removed = array[index];
        if (count <= 1) {
            clear();
            return removed;
        }
        int newCount = count - 1;
        int[] hashes = this.hashes;
        int length = hashes.length;
        int capacity = 8;
        // shrink the backing arrays once they are mostly empty
        if (length > 8 && count < hashes.length / 3) {
            // count is the size before removal, so with 24 slots and count 7 the check 7 < 8
            // shrinks storage to 8 slots, and with 36 slots and count 10 it shrinks to 10 + 5 =
            // 15.
            if (count > 8) {
                capacity = count + (count >> 1);
            }
            int[] newHashes = this.hashes = new int[capacity];
            this.array = new Object[capacity];
            // Entries before index are copied unchanged, and those after it are copied one slot to
            // the left, so the new arrays come out already without the removed entry.
            if (index > 0) {
                ArrayOps.copyIntsWithDefaults(hashes, newHashes, 0, index, 6);
                ArrayOps.copyObjectsWithDefaults(array, this.array, 0, index, 6);
            }
            if (index < newCount) {
                int[] currentHashes = this.hashes;
                int nextIndex = index + 1;
                ArraysKt.copyInto(hashes, currentHashes, index, nextIndex, count);
                ArraysKt.copyInto(array, this.array, index, nextIndex, count);
            }
        } else {
            // With no shrink the arrays shift in place, and the freed object slot is nulled so it
            // holds no reference; the stale hash past newCount is left because count hides it.
            if (index < newCount) {
                int nextIndex = index + 1;
                ArraysKt.copyInto(hashes, hashes, index, nextIndex, count);
                Object[] currentArray = this.array;
                ArraysKt.copyInto(currentArray, currentArray, index, nextIndex, count);
            }
            this.array[newCount] = null;
        }
        // A count that differs from the one read on entry means the set was changed while this
        // removal ran.
        if (count != this.count) {
            throw new ConcurrentModificationException();
        }
        this.count = newCount;
        return removed;
    }

    /**
     * Null is looked up with hash 0; a non-negative index means o is already present, and a
     * negative index is the complement of the insertion slot, so an index of -3 gives insertAt 2.
     */
    @Override
    public final boolean add(Object o) {
        int count = this.count;
        int index;
        int hash;
        if (o == null) {
            index = ArraySetLookup.indexOf(this, null, 0);
            hash = 0;
        } else {
            hash = o.hashCode();
            index = ArraySetLookup.indexOf(this, o, hash);
        }
        if (index >= 0) {
            return false;
        }
        int insertAt = ~index;
        int[] hashes = this.hashes;
        // Full arrays of fewer than 4 slots grow to 4, those of 4 to 7 grow to 8, and those of 8
        // or more grow by half, so count 8 gives 12 and count 12 gives 18.
        if (count >= hashes.length) {
            int capacity = 8;
            if (count >= 8) {
                capacity = (count >> 1) + count;
            } else if (count < 4) {
                capacity = 4;
            }
            Object[] array = this.array;
            int[] newHashes = new int[capacity];
            this.hashes = newHashes;
            this.array = new Object[capacity];
            if (count != this.count) {
                throw new ConcurrentModificationException();
            }
            if (newHashes.length != 0) {
                ArrayOps.copyIntsWithDefaults(hashes, newHashes, 0, hashes.length, 6);
                ArrayOps.copyObjectsWithDefaults(array, this.array, 0, array.length, 6);
            }
        }
        // Moves the entries from insertAt to count-1 up by one slot; inserting at 1 in a 3-entry
        // set copies slots 1..2 to 2..3.
        if (insertAt < count) {
            int[] currentHashes = this.hashes;
            int nextIndex = insertAt + 1;
            ArraysKt.copyInto(currentHashes, currentHashes, nextIndex, insertAt, count);
            Object[] array = this.array;
            ArraysKt.copyInto(array, array, nextIndex, insertAt, count);
        }
        int currentCount = this.count;
        // The new entry is written only if count is unchanged and the slot lies inside the arrays;
        // otherwise the method throws.
        if (count == currentCount) {
            int[] currentHashes = this.hashes;
            if (insertAt < currentHashes.length) {
                currentHashes[insertAt] = hash;
                this.array[insertAt] = o;
                this.count = currentCount + 1;
                return true;
            }
        }
        throw new ConcurrentModificationException();
    }

    /**
     * Grows storage once to count plus the collection's size so the adds below do not grow it
     * again; elements that turn out to be duplicates leave the extra slots spare.
     */
    @Override
    public final boolean addAll(Collection collection) {
        int count = this.count;
        int required = collection.size() + count;
        int currentCount = this.count;
        int[] hashes = this.hashes;
        int length = hashes.length;
        boolean changed = false;
        if (length < required) {
            Object[] array = this.array;
            int[] newHashes = this.hashes = new int[required];
            this.array = new Object[required];
            if (currentCount > 0) {
                ArrayOps.copyIntsWithDefaults(hashes, newHashes, 0, currentCount, 6);
                ArrayOps.copyObjectsWithDefaults(array, this.array, 0, this.count, 6);
            }
        }
        if (this.count != currentCount) {
            throw new ConcurrentModificationException();
        }
        // Every element goes through add, so repeated or already present elements are skipped, and
        // the result is true if at least one element was new.
        for (Object o : collection) {
            changed |= add(o);
        }
        return changed;
    }

    @Override
    public final void clear() {
        int count = this.count;
        if (count != 0) {
            hashes = EmptyArrays.INTS;
            array = EmptyArrays.OBJECTS;
            count = 0;
            this.count = 0;
        }
        if (count != 0) {
            throw new ConcurrentModificationException();
        }
    }

    @Override
    public final boolean contains(Object o) {
        return (o == null ? ArraySetLookup.indexOf(this, null, 0) : ArraySetLookup.indexOf(this, o, o.hashCode())) >= 0;
    }

    @Override
    public final boolean containsAll(Collection collection) {
        for (Object o : collection) {
            if (!contains(o)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Equal to any Set of the same size that contains each element held here; a
     * NullPointerException or ClassCastException from the other set's contains counts as not
     * equal.
     */
    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o instanceof Set) {
            if (this.count != ((Set) o).size()) {
                return false;
            }
            try {
                int count = this.count;
                for (int i = 0; i < count; i++) {
                    Object element = array[i];
                    if (!((Set) o).contains(element)) {
                        return false;
                    }
                }
                return true;
            } catch (NullPointerException | ClassCastException e) {
                return false;
            }
        }
        return false;
    }

    /**
     * Adds up the stored hashes with null counted as 0, which matches the hash code that
     * java.util.Set specifies.
     */
    @Override
    public final int hashCode() {
        int[] hashes = this.hashes;
        int count = this.count;
        int sum = 0;
        for (int i = 0; i < count; i++) {
            sum += hashes[i];
        }
        return sum;
    }

    @Override
    public final boolean isEmpty() {
        return count <= 0;
    }

    @Override
    public final Iterator iterator() {
        return new SetIterator(this);
    }

    @Override
    public final boolean remove(Object o) {
        int index;
        if (o == null) {
            index = ArraySetLookup.indexOf(this, null, 0);
        } else {
            index = ArraySetLookup.indexOf(this, o, o.hashCode());
        }
        if (index >= 0) {
            removeAt(index);
            return true;
        }
        return false;
    }

    @Override
    public final boolean removeAll(Collection collection) {
        boolean changed = false;
        for (Object o : collection) {
            changed |= remove(o);
        }
        return changed;
    }

    /**
     * Walks from the last entry down, so that removeAt shifting later entries left never skips an
     * entry that has not been checked yet.
     */
    @Override
    public final boolean retainAll(Collection collection) {
        int i = count - 1;
        boolean changed = false;
        for (; -1 < i; i--) {
            if (!CollectionsKt.contains(collection, array[i])) {
                removeAt(i);
                changed = true;
            }
        }
        return changed;
    }

    @Override
    public final int size() {
        return count;
    }

    /**
     * A target that is too short is replaced by a new array of its component type with exactly
     * count slots; a longer one gets null written just past the copied entries.
     */
    @Override
    public final Object[] toArray(Object[] target) {
        int count = this.count;
        if (target.length < count) {
            target = (Object[]) Array.newInstance(target.getClass().getComponentType(), count);
        } else if (target.length > count) {
            target[count] = null;
        }
        ArraysKt.copyInto(array, target, 0, 0, this.count);
        return target;
    }

    @Override
    public final String toString() {
        // Entries are joined as {a, b}, and the set itself, when held as an element, prints as
        // "(this Set)" instead of recursing forever.
        if (isEmpty()) {
            return "{}";
        }
        // Fourteen characters per entry is only a starting capacity; the builder grows past it as
        // needed.
        int capacity = this.count * 14;
        StringBuilder builder = new StringBuilder(capacity);
        builder.append('{');
        int count = this.count;
        for (int i = 0; i < count; i++) {
            if (i > 0) {
                builder.append(", ");
            }
            Object element = array[i];
            if (element != this) {
                builder.append(element);
            } else {
                builder.append("(this Set)");
            }
        }
        return builder.append('}').toString();
    }

    @Override
    public final Object[] toArray() {
        // Copies only the live range from 0 to count-1, never the spare slots.
        return ArraysKt.copyOfRange(array, 0, count);
    }
}
