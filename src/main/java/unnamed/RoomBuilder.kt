/*
 * Supplies the pieces a database builder combines: message and failure helpers, the OpenHelper
 * schema holder, and a factory from configuration and schema to Android's SQLiteOpenHelper. It
 * also supplies executors: SerialExecutor queues tasks and hands them one at a time to another
 * executor, such as the daemon IoExecutor.
 */
package unnamed

import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.util.Log
import java.util.concurrent.Executor
import java.util.concurrent.Executors

// The parts that DatabaseProvider's database builder takes.

object Texts {
    @JvmStatic fun join(text: String, value: Any?) = text + value
}

object Errors {
    @JvmStatic fun warn(message: String) {
        Log.w("Database", message)
    }

    /**
     * Returns Nothing, so it can stand where a value is expected, for example after ?:.
     */
    @JvmStatic fun fail(message: String): Nothing = throw IllegalArgumentException(message)
}

object Checks {
    @JvmStatic fun failWithSpec(vararg parts: String): Nothing = throw IllegalArgumentException(parts.joinToString(""))

    @JvmStatic fun failWithConverter(vararg parts: String): Nothing = throw IllegalArgumentException(parts.joinToString(""))

    /**
     * Every call throws; the Nothing type lets callers skip any value after it.
     */
    @JvmStatic fun failWithAutoMigration(): Nothing = throw IllegalStateException("The database created an auto migration, and none is supported.")
}

/** The migrations of a database (kind 2: none). */
class MigrationRegistry(val kind: Int)

enum class JournalMode { WRITE_AHEAD_LOGGING, TRUNCATE }

/** A database schema: its version and the statements that create it. */
class OpenHelper(val version: Int, vararg val statements: String)

/** Thrown by a database that has no OpenHelper. */
class NotImplementedFailure : RuntimeException("The database gives no OpenHelper.")

/** Makes Android's SQLiteOpenHelper for a configuration; the schema is created with the file. */
class SupportFactory(val kind: Int) {
    /**
     * Creating the helper does not open the file. ConnectionManager's writableDatabase opens it,
     * runs onCreate when needed and applies the WAL choice.
     */
    fun create(config: DbConfiguration, schema: OpenHelper): SQLiteOpenHelper =
        object : SQLiteOpenHelper(config.context, config.name, null, schema.version) {
            // Runs only when the file does not yet exist, executing the statements in the order
            // given.
            override fun onCreate(db: SQLiteDatabase) = schema.statements.forEach(db::execSQL)

            // there is one version, so nothing to upgrade from
            override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}
        }.apply { setWriteAheadLoggingEnabled(config.journalMode == JournalMode.WRITE_AHEAD_LOGGING) }
}

/** The executor of database work, on daemon threads. */
class IoExecutor : Executor by Executors.newCachedThreadPool({ Thread(it, "database-io").apply { isDaemon = true } })

object ExecutorHolder {
    // One pool serves the whole process. Idle cached threads are reused, and because they are
    // daemons they never keep the JVM alive.
    @JvmField val executor = IoExecutor()
}

/** Runs its tasks one after another on another executor. */
class SerialExecutor(private val executor: Executor) : Executor {
    /**
     * Like active, this queue is touched only inside synchronized methods.
     */
    private val tasks = ArrayDeque<Runnable>()
    private var active: Runnable? = null

    @Synchronized
    override fun execute(command: Runnable) {
        // The wrapper calls scheduleNext in finally, so a task that throws still lets the next one
        // start.
        tasks.addLast(Runnable {
            try {
                command.run()
            } finally {
                scheduleNext()
            }
        })
        // Starts the chain only when idle; otherwise the running task's finally picks this task
        // up.
        if (active == null) scheduleNext()
    }

    @Synchronized
    private fun scheduleNext() {
        // active becomes null when the queue is empty, so the next execute starts a new chain.
        // Example: with A and B queued together, A starts here and B waits for A's finally.
        active = tasks.removeFirstOrNull()?.also(executor::execute)
    }
}
