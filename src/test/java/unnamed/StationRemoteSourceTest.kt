package unnamed

import io.ktor.client.HttpClient
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import unnamed.FuelApiStandIn.KEY
import unnamed.FuelApiStandIn.NEAREST

@RunWith(RobolectricTestRunner::class)
class StationRemoteSourceTest {
    private val scope = FuelApiStandIn.startApp()
    private val source = scope.remoteSource.value as StationRemoteSource

    @Test
    fun searchPricesAndDetail() = runBlocking {
        // 40 km is clamped to 25: all stations but the one 30 km away, nearest first
        val stations = (source.fetchStations(KEY, 52.52, 13.40, 40) as ApiSuccess).data
        assertEquals(13, stations.size)
        assertEquals(NEAREST, stations.first().id)
        FuelApiStandIn.clearRateLimits(scope)
        val prices = (source.fetchPrices(KEY, stations.map { it.id } + "unknown") as ApiSuccess).data
        assertEquals(14, prices.size)
        assertEquals(DailyStatsDto("open", 1.759, 1.699, 1.649), prices[NEAREST])
        assertEquals("not found", prices["unknown"]!!.status)
        assertEquals("Mitte Tankstelle", (source.fetchStationDetail(KEY, NEAREST) as ApiSuccess).data.name)
    }

    @Test
    fun errorsAndRetryWindows() = runBlocking {
        assertEquals(KeyError, source.fetchStationDetail("not-a-key", NEAREST))
        FuelApiStandIn.clearRateLimits(scope)
        assertEquals(ErrorMessage("parameter error: station not found"), source.fetchStationDetail(KEY, "unknown"))
        // the detail's two seconds and the list's minute
        assertTrue(source.fetchStationDetail(KEY, NEAREST) is RetryAfter)
        assertTrue(source.fetchStations(KEY, 52.52, 13.40, 5) is ApiSuccess)
        val retry = source.fetchStations(KEY, 52.52, 13.40, 5) as RetryAfter
        assertTrue(retry.millis in 1..60000)
        assertTrue(source.fetchPrices(KEY, listOf(NEAREST)) is RetryAfter)
    }

    @Test
    fun statusAndConnectionFailures() = runBlocking {
        val client = scope.httpClient.value as HttpClient
        val noLimit = object : ApiRequestCache {
            override fun retryAfterMs(): Long? = null
        }
        System.setProperty("fuel.api.url", FuelApiStandIn.url + "/missing")
        assertEquals(ApiError(404), StationRemoteSource(client, noLimit, noLimit).fetchStationDetail(KEY, NEAREST))
        System.setProperty("fuel.api.url", "http://127.0.0.1:1")
        assertEquals(UnknownError, StationRemoteSource(client, noLimit, noLimit).fetchStationDetail(KEY, NEAREST))
    }
}
