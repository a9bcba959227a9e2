package unnamed

import android.content.Context

/** Opens places in map apps; its context's package manager lists them. */
class MapLauncher(@JvmField val context: Context)

/** The device's location, from its context. */
class LocationSource(val context: Context)

/** Keeps the stored prices fresh through the repository. */
class PriceSync(val repository: FuelPriceRepository)
