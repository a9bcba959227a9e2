/*
 * Backs the settings and token stores with Preferences DataStores, one per name and context,
 * reached through Context extension properties. AppConfig maps the settings store to SettingsData
 * through SettingsSerializer and derives a validation state from the key. TokenSource exposes the
 * token store as a map keyed by name.
 */
package unnamed

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import java.io.File
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/** One preferences DataStore per name and context, its file under the context's files dir. */
object DataStores {
    /**
     * Keyed by the pair of name and context, and read and written only under synchronized on this
     * map.
     */
    private val stores = HashMap<Pair<String, Context>, DataStore<Preferences>>()

    private fun delegate(name: String) = ReadOnlyProperty<Context, DataStore<Preferences>> { context, _ ->
        synchronized(stores) {
            stores.getOrPut(name to context) {
                // The path depends only on name; for example, "settings" gives
                // datastore/settings.preferences_pb under filesDir.
                PreferenceDataStoreFactory.create { File(context.filesDir, "datastore/$name.preferences_pb") }
            }
        }
    }

    @JvmField val settingsStoreDelegate = delegate("settings")
    @JvmField val tokenStoreDelegate = delegate("tokens")
    @JvmField val delegatedProperties: Array<KProperty<*>> = arrayOf(Context::settingsStore, Context::tokenStore)
}

val Context.settingsStore by DataStores.settingsStoreDelegate
val Context.tokenStore by DataStores.tokenStoreDelegate

/** The settings: the fuel API key. */
data class SettingsData(val apiKey: String)

object SettingsDefaults {
    @JvmField val DEFAULT = SettingsData("")
}

/** Reads the settings from the settings store's preferences and writes them there. */
class SettingsSerializer {
    /**
     * A missing api_key reads as the default's key.
     */
    fun read(preferences: Preferences) = SettingsData(preferences[API_KEY] ?: SettingsDefaults.DEFAULT.apiKey)

    fun write(preferences: MutablePreferences, settings: SettingsData) {
        preferences[API_KEY] = settings.apiKey
    }

    private companion object {
        val API_KEY = stringPreferencesKey("api_key")
    }
}

/** The app's settings; defaultKey stands for no key of one's own. */
class AppConfig(private val store: DataStore<Preferences>, private val serializer: SettingsSerializer, private val defaultKey: String) {
    val dispatcher: CoroutineDispatcher = Dispatchers.IO
    val entries: Flow<SettingsData> = store.data.map(serializer::read)
    val status: Flow<ValidationState> = entries.map {
        // A key equal to defaultKey counts as MISSING, the same as an empty key; any other key
        // gives SAVED.
        if (it.apiKey.isEmpty() || it.apiKey == defaultKey) ValidationState.MISSING else ValidationState.SAVED
    }

    suspend fun save(key: String) {
        // edit writes the change atomically, and api_key is the only key it touches.
        store.edit { serializer.write(it, SettingsData(key)) }
    }
}

/** The entries of the token store, by name. */
class TokenSource(store: DataStore<Preferences>) {
    /**
     * Keys are turned into their names, so lookups use plain strings; values keep their stored
     * types.
     */
    val tokens: Flow<Map<String, Any>> = store.data.map { preferences -> preferences.asMap().mapKeys { it.key.name } }
}
