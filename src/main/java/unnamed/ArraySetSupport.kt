/*
 * Helpers behind ArraySet: shared empty arrays, array copies, a key lookup, and an iterator that
 * can remove as it goes. The lookup relies on the set keeping hashes in ascending order within the
 * first count slots, with each element at the same index in array.
 */
package unnamed

/** Marks a set that can be changed. */
interface MutableSetLike

/** Marks a set. */
interface SetLike

/**
 * These arrays have zero length and hold nothing, so one instance can be shared everywhere.
 */
object EmptyArrays {
    @JvmField val INTS = IntArray(0)
    @JvmField val OBJECTS = arrayOfNulls<Any>(0)
}

/** Copies between arrays as Kotlin's copyInto does. */
object ArrayOps {
    // The WithDefaults forms copy from index 0; the bit of value 2 in defaults also puts the copy at index 0.
    @JvmStatic fun copyIntsWithDefaults(source: IntArray, destination: IntArray, destinationOffset: Int, endIndex: Int, defaults: Int) =
        source.copyInto(destination, if (defaults and 2 != 0) 0 else destinationOffset, 0, endIndex)

    /**
     * Example: defaults 3 has the bit of value 2 set, so the copy starts at index 0 whatever
     * destinationOffset is. Defaults 1 keeps the given offset.
     */
    @JvmStatic fun copyObjectsWithDefaults(source: Array<Any?>, destination: Array<Any?>, destinationOffset: Int, endIndex: Int, defaults: Int) =
        source.copyInto(destination, if (defaults and 2 != 0) 0 else destinationOffset, 0, endIndex)
}

object ArraySetLookup {
    /**
     * The index of key, whose hash is given, among the set's live slots; when it is absent, the
     * complement of the index where it would go.
     */
    @JvmStatic fun indexOf(set: ArraySet, key: Any?, hash: Int): Int {
        val count = set.count
        val hashes = set.hashes
        // binarySearch needs hashes sorted in 0 until count. It returns any one of several equal
        // hashes, which is why both directions are scanned below.
        val index = hashes.binarySearch(hash, 0, count)
        // A miss here already holds the complement of the insertion point, so it is returned
        // unchanged.
        if (index < 0 || key == set.array[index]) return index
        // the equal element may lie anywhere among the equal hashes
        var end = index + 1
        while (end < count && hashes[end] == hash) {
            if (key == set.array[end]) return end
            end++
        }
        var start = index - 1
        while (start >= 0 && hashes[start] == hash) {
            if (key == set.array[start]) return start
            start--
        }
        // end is one past the last equal hash. Example: with hashes [3,5,5,9], an absent key of
        // hash 5 found at 1 scans to end 3 and returns -4.
        return end.inv()
    }
}

/** Iterates an ArraySet; remove() removes the element last returned. */
class SetIterator(private val set: ArraySet) : MutableIterator<Any?> {
    private var index = 0
    /**
     * This flag blocks remove() before any next() and a second remove() for the same element.
     */
    private var canRemove = false

    override fun hasNext() = index < set.count

    override fun next(): Any? {
        if (!hasNext()) throw NoSuchElementException()
        canRemove = true
        return set.array[index++]
    }

    override fun remove() {
        check(canRemove)
        canRemove = false
        // index steps back to the removed slot, so the next call to next() reads whatever removeAt
        // leaves at that slot.
        set.removeAt(--index)
    }
}
