package unnamed

/** A stored station with its latest prices. */
data class StationSummary(
    val id: String, val name: String, val brand: String?,
    val street: String?, val houseNumber: String?,
    val postCode: Int?, val place: String?,
    val lat: Double, val lng: Double,
    val isOpen: Boolean, val e5: Double?, val e10: Double?, val diesel: Double?,
    val lastUpdated: Long
)

/** A station's place in the last search's list. */
data class PriceRecord(val stationId: String, val linePrice: Double, val cachedAt: Long, val sortOrder: Int)

/** One fuel's price at a station at one time. */
data class FuelPrice(val stationId: String, val fuelType: String, val price: Double, val timestamp: Long)

/** A favourite station. */
data class StationEntry(val stationId: String, val addedAt: Long)
