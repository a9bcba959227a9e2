package unnamed

import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

/** INITIAL until the stored state is read; MISSING while no key of one's own is stored, then SAVED. */
enum class ValidationState { INITIAL, MISSING, SAVED }

/** What the key screen shows: the token store, the settings, the stored and the current state. */
data class TokenUiState(
    val tokens: Map<String, Any> = emptyMap(),
    val settings: SettingsData = SettingsDefaults.DEFAULT,
    val status: ValidationState = ValidationState.INITIAL,
    val state: ValidationState = ValidationState.INITIAL,
)

/** Combines the four flows of TokenValidator into one TokenUiState. */
class TokenStateCombiner(val kind: Int, val completion: Continuation<*>?) :
    suspend (Map<String, Any>, SettingsData, ValidationState, ValidationState) -> TokenUiState {
    override suspend fun invoke(tokens: Map<String, Any>, settings: SettingsData, status: ValidationState, state: ValidationState) =
        TokenUiState(tokens, settings, status, state)
}

/** Saves a key through the settings. */
class TokenSaveBlock(val config: AppConfig, val key: String, val completion: Continuation<*>?, val kind: Int) :
    suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = config.save(key)
}

/** The trimmed key, or null when nothing is left. */
fun String.trimmedOrNull(): String? = trim().ifEmpty { null }
