/*
 * Throttles API requests by comparing the current time with a stamp kept in SharedPreferences, so
 * the interval holds across process restarts.
 */
package unnamed

import android.content.SharedPreferences

/** Tells how many milliseconds a request must still wait, or null when it may go. */
interface ApiRequestCache {
    fun retryAfterMs(): Long?
}

/** Lets one request through each interval; a request that goes stamps the time. */
class RateLimit(private val intervalMs: Long, private val stamp: PrefsTimestamp) : ApiRequestCache {
    override fun retryAfterMs(): Long? {
        val now = System.currentTimeMillis()
        val waited = now - stamp.value
        // Example: intervalMs 60000, stamp 100000 and now 130000 give waited 30000, so 30000 is
        // returned and the stamp stays.
        if (waited < intervalMs) return intervalMs - waited
        // Asking counts as making the request: a call that returns null has already stamped now.
        stamp.value = now
        return null
    }
}

/** A time in milliseconds kept in preferences under a key. */
class PrefsTimestamp(private val preferences: SharedPreferences, private val key: String) {
    /**
     * An absent key reads as 0. The setter's apply writes to disk in the background, but the next
     * get already sees the new value.
     */
    var value: Long
        get() = preferences.getLong(key, 0L)
        set(value) = preferences.edit().putLong(key, value).apply()
}
