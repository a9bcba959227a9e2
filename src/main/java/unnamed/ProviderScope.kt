/*
 * Holds the process's dependencies as lazy references, each built by a DatabaseProvider with its
 * own index, plus one Ktor HTTP client. Nothing is built in the constructor. An object is made the
 * first time its value is read, and later reads return the same instance.
 */
package unnamed

import android.content.Context
import io.ktor.client.HttpClient
import io.ktor.client.engine.cio.CIO
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.serialization.kotlinx.json.json
import kotlinx.serialization.json.Json

/**
 * The app's dependencies: one lazy reference for each kind that DatabaseProvider builds, and the
 * HTTP client of the fuel API.
 */
class ProviderScope(@JvmField val context: Context) {
    /**
     * lazy's default mode is synchronized, so two threads reading value at once still get one
     * instance.
     */
    @JvmField val appConfig = lazy(DatabaseProvider(this, 0)::compute)
    @JvmField val tokenSource = lazy(DatabaseProvider(this, 1)::compute)
    @JvmField val rateLimitPrefs = lazy(DatabaseProvider(this, 2)::compute)
    @JvmField val remoteSource = lazy(DatabaseProvider(this, 3)::compute)
    @JvmField val database = lazy(DatabaseProvider(this, 4)::compute)
    @JvmField val repository = lazy(DatabaseProvider(this, 5)::compute)
    @JvmField val priceSync = lazy(DatabaseProvider(this, 6)::compute)
    @JvmField val locationSource = lazy(DatabaseProvider(this, 7)::compute)
    @JvmField val mapLauncher = lazy(DatabaseProvider(this, 8)::compute)
    @JvmField val mapApps = lazy(DatabaseProvider(this, 9)::compute)
    @JvmField val httpClient = lazy {
        HttpClient(CIO) {
            // ignoreUnknownKeys lets answers carry fields the DTOs lack without failing to decode.
            install(ContentNegotiation) { json(Json { ignoreUnknownKeys = true }) }
        }
    }
}
