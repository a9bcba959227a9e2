/*
 * Lets a flow's values be collected in another coroutine context. CollectorWrapper switches to its
 * context for each emit and passes back the wrapped collector's result.
 */
package unnamed

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.withContext

/** Takes the values that a flow emits. */
interface Collector<T, R> {
    suspend fun emit(value: T): R
}

/** Emits through its collector in the context that it was given. */
class CollectorWrapper<T, R>(val collector: Collector<T, R>, val context: CoroutineContext) : Collector<T, R> {
    override suspend fun emit(value: T): R = withContext(context) { collector.emit(value) }
}
