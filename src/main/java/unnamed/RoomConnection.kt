/*
 * Wraps Android's SQLiteDatabase as the connection that runDatabaseCall uses. ConnectionManager
 * opens it once, in its constructor, through the configuration's SupportFactory, so the file and
 * the schema exist as soon as the manager is built.
 */
package unnamed

import android.database.sqlite.SQLiteDatabase

/** A connection to the database. */
interface SqlConnection {
    val db: SQLiteDatabase
}

/** The connection over Android's SQLiteDatabase. */
class ConnectionImpl(override val db: SQLiteDatabase) : SqlConnection

/** A connection that wraps another. */
interface ConnectionWrapper {
    fun unwrap(): SqlConnection
}

/** A connection that can be handed out again. */
interface ReusableConnection

/** Opens the database's connection through the configured factory, creating the schema on first use. */
class ConnectionManager(config: DbConfiguration, openHelper: OpenHelper, @JvmField val transaction: FunctionRef) {
    /**
     * The factory is called with null, so it must answer with an OpenHelper, as the database-bound
     * SharedLambda does.
     */
    constructor(config: DbConfiguration, helperFactory: SharedLambda, transaction: FunctionRef) :
        this(config, helperFactory(null) as OpenHelper, transaction)

    /**
     * writableDatabase opens or creates the file on the calling thread, so building the manager
     * does disk work.
     */
    @JvmField val connection: SqlConnection = ConnectionImpl(config.factory.create(config, openHelper).writableDatabase)
}
