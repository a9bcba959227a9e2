package unnamed

import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.sync.Mutex

class MutexRunner(prefix: String) {

    val mutex = Mutex()
    val activeCounter = CounterHolder(4)
    val scope = ExecutionScope(2, ParallelismLimit(2, null, 2))

    val activeCount: Int get() = (activeCounter.counter as AtomicInteger).get()

    suspend fun <T> withLock(block: suspend () -> T): T {
        // The lock is taken outside the try, so the finally block never unlocks a mutex this call
        // failed to acquire.
        mutex.lock()
        return try {
            block()
        } finally {
            mutex.unlock(null)
        }
    }

    // The block runs whether or not the lock was acquired and is told which case applies.
    suspend fun <T> tryWithLock(block: suspend (Boolean) -> T): T {
        val acquired = mutex.tryLock()
        return try {
            block(acquired)
        } finally {
            // Unlocking a Mutex that is not held throws, so this runs only after a successful
            // tryLock.
            if (acquired) mutex.unlock(null)
        }
    }
}
