/*
 * Provides concurrency helpers: a holder of an AtomicInteger, a dispatcher that caps how many
 * blocks run at once on Dispatchers.IO, and a scope bound to a given dispatcher.
 */
package unnamed

import java.util.concurrent.atomic.AtomicInteger
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Runnable

/** Holds a counter (kind 4). */
class CounterHolder(val kind: Int) {
    /**
     * Typed Any, so callers must cast it to AtomicInteger to use it.
     */
    val counter: Any = AtomicInteger()
}

/** Dispatchers.IO limited to parallelism threads at once. */
class ParallelismLimit(parallelism: Int, name: String?, val kind: Int) : CoroutineDispatcher() {
    /**
     * Each ParallelismLimit gets its own view of IO, with its own cap.
     */
    private val limited = Dispatchers.IO.limitedParallelism(parallelism, name)

    override fun dispatch(context: CoroutineContext, block: Runnable) = limited.dispatch(context, block)
}

/** A scope whose coroutines run on the given dispatcher. */
class ExecutionScope(val kind: Int, dispatcher: CoroutineDispatcher) : CoroutineScope {
    /**
     * The context holds only the dispatcher and no Job.
     */
    override val coroutineContext: CoroutineContext = dispatcher
}
