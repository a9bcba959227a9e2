package unnamed

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import unnamed.FuelApiStandIn.EIGHT_KM_AWAY
import unnamed.FuelApiStandIn.KEY
import unnamed.FuelApiStandIn.NEAREST
import unnamed.FuelApiStandIn.rows

@RunWith(RobolectricTestRunner::class)
class FuelPriceRepositoryTest {
    private val scope = FuelApiStandIn.startApp()
    private val repository = scope.repository.value as FuelPriceRepository
    private val db = (scope.database.value as BaseRoomDatabase).connectionManager.connection.db

    @Test
    fun searchRefreshDetailAndFavourites() = runBlocking {
        assertEquals(ApiSuccess(7), repository.fetchStations(KEY, 52.52, 13.40, 5))
        val list = rows(db, "SELECT stationId FROM PriceRecord ORDER BY sortOrder")
        assertEquals(7, list.size)
        assertEquals(NEAREST, list.first())
        assertEquals(list.toSet(), rows(db, "SELECT id FROM StationSummary").toSet())
        assertEquals(listOf("DIESEL", "E10", "E5"), rows(db, "SELECT fuelType FROM FuelPrice WHERE stationId = '$NEAREST' ORDER BY fuelType"))

        db.execSQL("UPDATE StationSummary SET e5 = 0, isOpen = 0")
        FuelApiStandIn.clearRateLimits(scope)
        assertEquals(ApiSuccess(7), repository.fetchPrices(KEY))
        assertEquals(listOf("1.759", "1"), rows(db, "SELECT e5 FROM StationSummary WHERE id = '$NEAREST' UNION ALL SELECT isOpen FROM StationSummary WHERE id = '$NEAREST'"))

        assertTrue(repository.fetchStation(KEY, EIGHT_KM_AWAY) is ApiSuccess)
        assertEquals(8, rows(db, "SELECT id FROM StationSummary").size)

        assertTrue(repository.toggleFavorite(EIGHT_KM_AWAY))
        assertEquals(listOf(EIGHT_KM_AWAY), rows(db, "SELECT stationId FROM StationEntry"))
        assertFalse(repository.toggleFavorite(EIGHT_KM_AWAY))
        assertEquals(emptyList<String>(), rows(db, "SELECT stationId FROM StationEntry"))
        // the removed favourite lies outside the list, so it is dropped
        assertEquals(list.toSet(), rows(db, "SELECT id FROM StationSummary").toSet())
    }
}
