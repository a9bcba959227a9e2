package unnamed

import java.util.concurrent.Executor
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Job
import kotlinx.coroutines.Runnable

/** The coroutine context of the database's scope. */
class ScopeContext(context: CoroutineContext) : CoroutineContext by context

/** The database's scope: reads run in its context. */
class DatabaseScope(@JvmField val coroutineContext: ScopeContext)

fun createScope(context: CoroutineContext) = DatabaseScope(ScopeContext(context))

/** Runs coroutines on an executor. */
class ExecutorDispatcher(private val executor: Executor) : CoroutineDispatcher() {
    override fun dispatch(context: CoroutineContext, block: Runnable) = executor.execute(block)
}

object Jobs {
    @JvmStatic fun create(): Job = Job()
}

object CoroutineContexts {
    @JvmStatic fun combine(first: CoroutineContext, second: CoroutineContext) = first + second
}
