package unnamed

import android.content.SharedPreferences
import de.mymiggi.tankblick.data.local.TankblickDatabase
import io.ktor.client.HttpClient
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @Test
    fun hostStartsTheAppAndEachReferenceYieldsItsObject() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val scope = (activity.application as FuelApp).scope
        val expected = mapOf(
            scope.appConfig to AppConfig::class.java, scope.tokenSource to TokenSource::class.java,
            scope.rateLimitPrefs to SharedPreferences::class.java, scope.remoteSource to StationRemoteSource::class.java,
            scope.database to TankblickDatabase::class.java, scope.repository to FuelPriceRepository::class.java,
            scope.priceSync to PriceSync::class.java, scope.locationSource to LocationSource::class.java,
            scope.mapLauncher to MapLauncher::class.java, scope.mapApps to List::class.java,
            scope.httpClient to HttpClient::class.java,
        )
        for ((ref, type) in expected) {
            assertTrue(type.name, type.isInstance(ref.value))
            assertSame(ref.value, ref.value)
        }
        assertSame(scope.appConfig.value, activity.validator.config)
    }
}
