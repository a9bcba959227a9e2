package unnamed

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MapAppsTest {
    @Test
    fun listsTheOtherMapAppsSortedByLabel() {
        val app = RuntimeEnvironment.getApplication() as FuelApp
        val packageManager = shadowOf(app.packageManager)
        for ((name, label) in listOf("com.zeta.maps" to "Zeta Maps", "org.alpha.maps" to "Alpha Maps")) {
            packageManager.installPackage(PackageInfo().apply {
                packageName = name
                applicationInfo = ApplicationInfo().apply { packageName = name; nonLocalizedLabel = label }
            })
        }
        // Zeta answers with two activities, and this app with one
        for (activity in listOf("com.zeta.maps/.Map", "com.zeta.maps/.Route", "org.alpha.maps/.Map", "${app.packageName}/.Map")) {
            val component = ComponentName.unflattenFromString(activity)!!
            packageManager.addActivityIfNotPresent(component)
            packageManager.addIntentFilterForActivity(component, IntentFilter(Intent.ACTION_VIEW).apply { addDataScheme("geo") })
        }
        assertEquals(listOf(MapApp("org.alpha.maps", "Alpha Maps"), MapApp("com.zeta.maps", "Zeta Maps")), app.scope.mapApps.value)
    }
}
