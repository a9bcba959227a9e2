/*
 * Expresses database work as values. FuelPriceDao runs its insert through runDatabaseCall, and
 * each other class is a function of SQLiteDatabase that fits runDatabaseCall's block parameter.
 * DaoInsert and StationIdQuery choose their statement by kind. DaoTransaction reuses DaoInsert for
 * stations, so both run on the same connection and in the same transaction.
 */
package unnamed

import android.database.DatabaseUtils
import android.database.sqlite.SQLiteDatabase
import kotlin.coroutines.Continuation

/** The database calls of the fuel price jobs. */
class FuelPriceDao(val database: BaseRoomDatabase) {
    /**
     * Writes every price in one write transaction, so either all rows land or none do. A row with
     * the same station, fuel type and timestamp is replaced, not duplicated. An empty list commits
     * an empty transaction.
     */
    suspend fun insertPrices(prices: List<FuelPrice>) = runDatabaseCall({ db ->
        for (price in prices) {
            db.execSQL(
                "INSERT OR REPLACE INTO FuelPrice (stationId, fuelType, price, timestamp) VALUES (?, ?, ?, ?)",
                arrayOf<Any?>(price.stationId, price.fuelType, price.price, price.timestamp)
            )
        }
    }, database, false, true)
}

/** The ids of the stored stations (kind 3). */
class StationListQuery(val kind: Int) : (SQLiteDatabase) -> List<String> {
    /**
     * Reads the ids by moving the cursor to each position in turn; use closes the cursor even if a
     * read throws. No rows give an empty list.
     */
    override fun invoke(db: SQLiteDatabase): List<String> =
        db.rawQuery("SELECT id FROM StationSummary", null).use { cursor ->
            List(cursor.count) { cursor.moveToPosition(it); cursor.getString(0) }
        }
}

/** A station's new prices, open flag and time. */
class StationPriceUpdate(
    val e5: Double?, val e10: Double?, val diesel: Double?, val isOpen: Boolean, val time: Long, val id: String
) : (SQLiteDatabase) -> Unit {
    /**
     * The Boolean isOpen is bound as 1 or 0. A null price sets its column to NULL rather than
     * keeping the old value. An id with no row changes nothing.
     */
    override fun invoke(db: SQLiteDatabase) = db.execSQL(
        "UPDATE StationSummary SET e5 = ?, e10 = ?, diesel = ?, isOpen = ?, lastUpdated = ? WHERE id = ?",
        arrayOf<Any?>(e5, e10, diesel, isOpen, time, id)
    )
}

/** A new list replaces the old: its stations are written and the list records replaced. */
class DaoTransaction(
    val dao: FuelPriceDao, val stations: List<StationSummary>, val prices: List<PriceRecord>,
    val completion: Continuation<*>?, val kind: Int
) : (SQLiteDatabase) -> Unit {
    /**
     * Stations are written first, then the list is cleared and refilled. Each statement runs on
     * its own unless a caller wraps this in a transaction, as runInTransaction does; in that case
     * a failure keeps the previous list.
     */
    override fun invoke(db: SQLiteDatabase) {
        // DaoInsert kind 1 uses INSERT OR REPLACE, so stations already stored are overwritten with
        // the new data.
        for (station in stations) DaoInsert(1, dao, station)(db)
        // The old list must be cleared first: stationId is PriceRecord's primary key, so a plain
        // INSERT of an id that is still present would fail.
        db.execSQL("DELETE FROM PriceRecord")
        for (record in prices) {
            db.execSQL(
                "INSERT INTO PriceRecord (stationId, linePrice, cachedAt, sortOrder) VALUES (?, ?, ?, ?)",
                arrayOf<Any?>(record.stationId, record.linePrice, record.cachedAt, record.sortOrder)
            )
        }
    }
}

/** Kind 29: drops the stations that are neither in the list nor favourites. */
class DaoStatement(val kind: Int) : (SQLiteDatabase) -> Unit {
    /**
     * A station survives while its id is in PriceRecord or StationEntry. Example: with list {a}
     * and favourite {b}, stored rows a, b and c leave only a and b.
     */
    override fun invoke(db: SQLiteDatabase) = db.execSQL(
        "DELETE FROM StationSummary WHERE id NOT IN (SELECT stationId FROM PriceRecord) AND id NOT IN (SELECT stationId FROM StationEntry)"
    )
}

/** Kind 1 writes a StationSummary, kind 2 a favourite's StationEntry. */
class DaoInsert(val kind: Int, val dao: FuelPriceDao, val entity: Any) : (SQLiteDatabase) -> Unit {
    /**
     * Any kind other than 1 is taken as a StationEntry; an entity of the wrong type throws
     * ClassCastException.
     */
    override fun invoke(db: SQLiteDatabase) = when (kind) {
        1 -> with(entity as StationSummary) {
            db.execSQL(
                "INSERT OR REPLACE INTO StationSummary (id, name, brand, street, houseNumber, postCode, place, lat, lng, isOpen, e5, e10, diesel, lastUpdated) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                arrayOf<Any?>(id, name, brand, street, houseNumber, postCode, place, lat, lng, isOpen, e5, e10, diesel, lastUpdated)
            )
        }
        else -> with(entity as StationEntry) {
            db.execSQL("INSERT OR REPLACE INTO StationEntry (stationId, addedAt) VALUES (?, ?)", arrayOf<Any?>(stationId, addedAt))
        }
    }
}

/** Kind 5 tells whether the station is a favourite; kind 4 removes it and tells whether it was one. */
class StationIdQuery(val stationId: String, val kind: Int) : (SQLiteDatabase) -> Boolean {
    override fun invoke(db: SQLiteDatabase) = when (kind) {
        // Only kind 5 just counts; every other kind deletes, and a deleted row count above zero
        // means the station was a favourite.
        5 -> DatabaseUtils.longForQuery(db, "SELECT COUNT(*) FROM StationEntry WHERE stationId = ?", arrayOf(stationId)) > 0
        else -> db.delete("StationEntry", "stationId = ?", arrayOf(stationId)) > 0
    }
}
