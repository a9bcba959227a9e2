/*
 * Wraps float levels: a list of candidates, each holding a reading whose own level and whose
 * detail's level are both read through value().
 */
package unnamed

/** The candidates that MaxValueFinder compares. */
class ListHolder(@JvmField val items: ArrayList<Candidate>)

class Candidate(@JvmField val reading: Reading)

/** A reading's value, and its detail. */
class Reading(private val level: Float, @JvmField val detail: ReadingDetail) {
    fun value() = level
}

class ReadingDetail(private val level: Float) {
    fun value() = level
}
