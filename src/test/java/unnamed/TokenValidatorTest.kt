package unnamed

import android.os.Looper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TokenValidatorTest {
    private fun startedValidator() = Robolectric.buildActivity(MainActivity::class.java).setup().get().validator

    @Test
    fun savesTheTrimmedKeyAndStartsFromTheStoredState() {
        val validator = startedValidator()
        assertEquals(ValidationState.MISSING, validator.state.value)
        val shown = CoroutineScope(Dispatchers.IO).async { validator.uiState.first { it.settings.apiKey == "key" } }
        assertTrue(runBlocking { validator.validate("  key  ") })
        // uiState is shared on the main looper
        val deadline = System.currentTimeMillis() + 10000
        while (!shown.isCompleted && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        assertTrue(shown.isCompleted)
        assertEquals(ValidationState.SAVED, runBlocking { shown.await() }.status)
        assertFalse(runBlocking { validator.validate("   ") })
        assertEquals(SettingsData("key"), runBlocking { validator.config.entries.first() })
        assertEquals(ValidationState.SAVED, startedValidator().state.value)
    }
}
