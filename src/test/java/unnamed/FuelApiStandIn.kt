package unnamed

import android.content.SharedPreferences
import android.database.sqlite.SQLiteDatabase
import java.io.File
import org.robolectric.RuntimeEnvironment

/** Starts the fuel API stand-in of stubs/ once for the test run, and points the app at it. */
object FuelApiStandIn {
    const val KEY = "11111111-2222-3333-4444-555555555555"
    const val NEAREST = "2b4f1240-5ff9-4e1a-8d52-9c687b305faf"
    const val EIGHT_KM_AWAY = "da5db158-7e6a-4d13-8a0f-5c6cd662b346"

    val url: String by lazy {
        val java = File(System.getProperty("java.home"), "bin/java").path
        val process = ProcessBuilder(java, "stubs/FuelApiStub.java").redirectErrorStream(true).start()
        Runtime.getRuntime().addShutdownHook(Thread(process::destroy))
        "http://" + process.inputStream.bufferedReader().readLine().substringAfter("listening on ")
    }

    /** The started app's scope, its remote source pointed at the stand-in. */
    fun startApp(): ProviderScope {
        System.setProperty("fuel.api.url", url)
        return (RuntimeEnvironment.getApplication() as FuelApp).scope
    }

    fun clearRateLimits(scope: ProviderScope) = (scope.rateLimitPrefs.value as SharedPreferences).edit().clear().commit()

    fun rows(db: SQLiteDatabase, sql: String): List<String?> =
        db.rawQuery(sql, null).use { cursor -> List(cursor.count) { cursor.moveToPosition(it); cursor.getString(0) } }
}
