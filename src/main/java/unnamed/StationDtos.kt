/*
 * Decodes the fuel API's JSON into DTOs; the list, prices and detail answers each carry ok and an
 * optional message beside their payload. Defaults make absent fields decode as null, or as false
 * for isOpen. Only ok, id, name, lat, lng and status must be present.
 */
package unnamed

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class StationListResponseDto(val ok: Boolean, val message: String? = null, val stations: List<StationDto>? = null)

/**
 * Both the prices map and each of its values may be null in the JSON.
 */
@Serializable
data class PricesResponseDto(val ok: Boolean, val message: String? = null, val prices: Map<String, DailyStatsDto?>? = null)

@Serializable
data class StationDetailResponseDto(val ok: Boolean, val message: String? = null, val station: StationDto? = null)

@Serializable
data class StationDto(
    val id: String,
    val name: String,
    val brand: String? = null,
    val street: String? = null,
    val houseNumber: String? = null,
    val postCode: Int? = null,
    val place: String? = null,
    val lat: Double,
    val lng: Double,
    val isOpen: Boolean = false,
    val e5: Double? = null,
    val e10: Double? = null,
    val diesel: Double? = null,
    // the list's price of the asked fuel type
    @SerialName("price") val linePrice: Double? = null,
)

/** A station's status and prices in a prices answer. */
@Serializable
data class DailyStatsDto(val status: String, val e5: Double? = null, val e10: Double? = null, val diesel: Double? = null)
