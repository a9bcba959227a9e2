/*
 * Provides small function objects over Any?, shaped to fit the Sequences classes. They take a
 * resolved activity's package, drop this app's own package, look up a package's label, and key
 * MapApps by label. The kind value and the constructor used decide each object's behaviour.
 */
package unnamed

import android.content.pm.PackageManager
import android.content.pm.ResolveInfo

/** An installed app that can open a geo: link. */
data class MapApp(val packageName: String, val label: String)

/** Kind 9: an activity's package name. */
class SelectorLambda(val kind: Int) : (Any?) -> Any? {
    /**
     * Any value other than a ResolveInfo throws ClassCastException.
     */
    override fun invoke(value: Any?): Any? = (value as ResolveInfo).activityInfo.packageName
}

/**
 * Kind 26 keeps every package but this app's own; built with a package manager, it gives a package's
 * MapApp with its label, or null when the package is not installed.
 */
class PackageLambda(val kind: Int, val launcher: MapLauncher, val packageManager: PackageManager?) : (Any?) -> Any? {
    /**
     * Kind 26's branch never reads packageManager, so it may be null here.
     */
    constructor(kind: Int, launcher: MapLauncher) : this(kind, launcher, null)
    /**
     * Kind 0 takes the else branch, the package lookup.
     */
    constructor(launcher: MapLauncher, packageManager: PackageManager) : this(0, launcher, packageManager)

    override fun invoke(value: Any?): Any? = when (kind) {
        // This yields a Boolean, so a FilteringSequence with sendWhen true keeps every package but
        // this app's own.
        26 -> value != launcher.context.packageName
        else -> try {
            val info = packageManager!!.getApplicationInfo(value as String, 0)
            MapApp(value, packageManager.getApplicationLabel(info).toString())
        } catch (e: PackageManager.NameNotFoundException) {
            null
        }
    }
}

/** Kind 11: a package's key is the package itself; built with a database, it gives the database's OpenHelper. */
class SharedLambda(val kind: Int, val database: BaseRoomDatabase?) : (Any?) -> Any? {
    constructor(kind: Int) : this(kind, null)
    /**
     * Kind 0 takes the else branch, which ignores its argument; ConnectionManager's second
     * constructor calls it with null.
     */
    constructor(database: BaseRoomDatabase) : this(0, database)

    override fun invoke(value: Any?): Any? = when (kind) {
        // An identity key, so DerivedSequence kind 1 keeps the first of each equal package name.
        11 -> value
        else -> database!!.createOpenHelper()
    }
}

/** Kind 23: whether the value is none. */
class PredicateLambda(val kind: Int) : (Any?) -> Any? {
    /**
     * Gives true for null, such as the null that PackageLambda returns for an unknown package.
     */
    override fun invoke(value: Any?): Any? = value == null
}

/** Kind 11: a MapApp's label. */
class KeyLambda(val kind: Int) : (Any?) -> Any? {
    /**
     * Serves as a key, for example for DerivedSequence kind 3 to sort MapApps by label.
     */
    override fun invoke(value: Any?): Any? = (value as MapApp).label
}
