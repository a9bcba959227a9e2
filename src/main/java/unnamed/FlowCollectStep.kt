/*
 * Each call wraps the collector with the scope's coroutine context, then runs the flow function on
 * it.
 */
package unnamed

import kotlinx.coroutines.CoroutineScope

class FlowCollectStep<T, R>(
    val flow: suspend (CollectorWrapper<T, R>) -> Unit,
    val collector: Collector<T, R>
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        val wrapper = CollectorWrapper(collector, scope.coroutineContext)
        flow(wrapper)
    }
}
