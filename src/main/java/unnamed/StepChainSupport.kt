package unnamed

/** A chain of steps over a value, started from initial. */
abstract class BaseStepChain<T : Any>(val initial: T) {
    abstract var value: T
    abstract val context: ChainContext<T>

    abstract suspend fun restart(value: T): T

    abstract suspend fun proceed(): T

    abstract suspend fun resumeWith(value: T): T
}

/** One step of a chain; it may change the chain's value or call proceed(). */
interface ChainStep<T : Any> {
    suspend fun run(chain: BaseStepChain<T>, value: T)
}

/** What a chain runs for. */
class ChainContext<T : Any>
