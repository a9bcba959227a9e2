/*
 * Runs database blocks in the database's coroutine context and, when asked, inside an SQLite
 * transaction. Both transaction helpers end in a write, transactional runDatabaseCall. normalizeId
 * trims and lowercases with Locale.ROOT, so " AbC " becomes "abc" on any device locale.
 */
@file:JvmName("RoomUtils")

package unnamed

import android.database.sqlite.SQLiteDatabase
import java.util.Locale
import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext

/** The normal form of a key: trimmed and in lower case. */
fun normalizeId(id: String) = id.trim().lowercase(Locale.ROOT)

/**
 * Runs block on the database's connection: reads in the scope's context, on the query executor,
 * and writes one at a time in the transaction context; in an SQLite transaction when asked.
 */
suspend fun <R> runDatabaseCall(block: (SQLiteDatabase) -> R, database: BaseRoomDatabase, readOnly: Boolean, inTransaction: Boolean): R {
    // Writes go through transactionContext, whose executor runs them one at a time; reads use the
    // scope's context.
    val context = if (readOnly) database.coroutineScope.coroutineContext else database.transactionContext
    // Removing the Job keeps the database context's dispatcher, so the call stays a child of the
    // caller, and the caller's cancellation still applies.
    return withContext(context.minusKey(Job)) {
        val db = database.connectionManager.connection.db
        if (!inTransaction) return@withContext block(db)
        db.beginTransaction()
        try {
            // setTransactionSuccessful runs only after block returns. If block throws,
            // endTransaction rolls the work back.
            block(db).also { db.setTransactionSuccessful() }
        } finally {
            db.endTransaction()
        }
    }
}

/** Runs block in one write transaction. */
suspend fun <R> compatTransactionCoroutineExecute(database: BaseRoomDatabase, block: (SQLiteDatabase) -> R): R =
    runDatabaseCall(block, database, false, true)

suspend fun <R> runInTransaction(database: BaseRoomDatabase, block: (SQLiteDatabase) -> R): R =
    compatTransactionCoroutineExecute(database, block)
