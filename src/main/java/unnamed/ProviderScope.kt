package unnamed

import android.content.Context
import io.ktor.client.HttpClient
import io.ktor.client.engine.cio.CIO
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.serialization.kotlinx.json.json
import kotlinx.serialization.json.Json

/** Computes its factory's value on first use and keeps it. */
class LazyRef(factory: ValueFactory) : Lazy<Any?> by lazy(factory::compute)

/**
 * The app's dependencies: one lazy reference for each kind that DatabaseProvider builds, and the
 * HTTP client of the fuel API.
 */
class ProviderScope(@JvmField val context: Context) {
    @JvmField val appConfig = LazyRef(DatabaseProvider(this, 0))
    @JvmField val tokenSource = LazyRef(DatabaseProvider(this, 1))
    @JvmField val rateLimitPrefs = LazyRef(DatabaseProvider(this, 2))
    @JvmField val remoteSource = LazyRef(DatabaseProvider(this, 3))
    @JvmField val database = LazyRef(DatabaseProvider(this, 4))
    @JvmField val repository = LazyRef(DatabaseProvider(this, 5))
    @JvmField val priceSync = LazyRef(DatabaseProvider(this, 6))
    @JvmField val locationSource = LazyRef(DatabaseProvider(this, 7))
    @JvmField val mapLauncher = LazyRef(DatabaseProvider(this, 8))
    @JvmField val mapApps = LazyRef(DatabaseProvider(this, 9))
    @JvmField val httpClient = LazyRef {
        HttpClient(CIO) {
            install(ContentNegotiation) { json(Json { ignoreUnknownKeys = true }) }
        }
    }
}
