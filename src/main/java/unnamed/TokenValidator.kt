/*
 * Builds UI state by combining token, config entry and status flows with a local validation state.
 * The shared StateFlow stops collecting five seconds after its last subscriber leaves and starts
 * from a default TokenUiState. The init block replaces INITIAL with the result of storedState.
 * validate returns true after the save block finishes on the configured dispatcher.
 */
package unnamed

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.withContext

class TokenValidator(
    val config: AppConfig,
    val source: TokenSource,
    val storedState: ValueFactory
) : ViewModel() {
    val state = MutableStateFlow(ValidationState.INITIAL)
    val uiState: StateFlow<TokenUiState> =
        combine(source.tokens, config.entries, config.status, state, TokenStateCombiner(5, null))
            .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000L, Long.MAX_VALUE), TokenUiState())

    init {
        state.value = storedState.compute() as ValidationState
    }

    suspend fun validate(key: String): Boolean {
        // A null from trimmedOrNull returns false without saving anything.
        val trimmed = key.trimmedOrNull() ?: return false
        withContext(config.dispatcher, TokenSaveBlock(config, trimmed, null, 0))
        return true
    }
}
