/*
 * Creates the app's dependency scope once, in Application.onCreate. The launcher activity reaches
 * that scope through the application object and takes the settings and the token source from it to
 * build its validator.
 */
package unnamed

import android.app.Activity
import android.app.Application
import android.os.Bundle
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking

/** The application: it holds the one ProviderScope of the process. */
class FuelApp : Application() {
    lateinit var scope: ProviderScope

    override fun onCreate() {
        super.onCreate()
        // This runs before any activity's onCreate, so MainActivity can read scope; reading it
        // before this line throws UninitializedPropertyAccessException.
        scope = ProviderScope(this)
    }
}

/** The launcher screen: it builds the API key's TokenValidator from the app's dependencies. */
class MainActivity : Activity() {
    lateinit var validator: TokenValidator

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val scope = (application as FuelApp).scope
        // Reading .value builds the object on first access. The validator's lambda uses
        // runBlocking, which blocks the calling thread until the settings store emits its first
        // state.
        val config = scope.appConfig.value as AppConfig
        // the validator starts from the validation state that the settings store holds
        validator = TokenValidator(config, scope.tokenSource.value as TokenSource, ValueFactory { runBlocking { config.status.first() } })
    }
}
