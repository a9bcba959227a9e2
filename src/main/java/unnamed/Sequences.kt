/*
 * Provides lazy sequence wrappers over Any? that delegate to the standard library: a list source,
 * map, filtering on a predicate's result, distinctBy and sortedWith. Nothing runs until
 * SequenceUtils.toList walks them.
 */
package unnamed

/** A list's elements (kind 0). */
class ListSequence(val kind: Int, list: List<*>) : Sequence<Any?> by list.asSequence()

/** The source's elements through transform. */
class MappedSequence(source: Sequence<*>, transform: (Any?) -> Any?, val kind: Int) : Sequence<Any?> by source.map(transform)

/** The source's elements for which predicate gives sendWhen. */
class FilteringSequence(source: Sequence<*>, sendWhen: Boolean, predicate: (Any?) -> Any?) :
    Sequence<Any?> by source.filter({ predicate(it) == sendWhen })

/** Kind 1: the first element of each key; kind 3: the elements sorted by key. */
class DerivedSequence(val kind: Int, source: Sequence<*>, key: (Any?) -> Any?) : Sequence<Any?> by when (kind) {
    // distinctBy keeps the first element of each key, in source order. Every other kind sorts,
    // which needs each key to be Comparable or null; nulls come first.
    1 -> source.distinctBy(key)
    else -> source.sortedWith(compareBy { key(it) as Comparable<*>? })
}

object SequenceUtils {
    @JvmStatic fun toList(sequence: Sequence<*>): List<Any?> = sequence.toList()
}
