/*
 * Fetches station lists, station details and price maps from a JSON HTTP API and wraps every
 * outcome in an ApiResult. Each public fetch first asks its ApiRequestCache for a pending retry
 * delay and returns RetryAfter without sending a request when there is one. Otherwise fetchParsed
 * sends a GET through execute, parses a successful body with parseBody and turns other statuses
 * into results through statusError. Each response carries an ok flag and a message, and
 * errorResult turns a failed one into EmptyResult, KeyError or ErrorMessage. List and price calls
 * share listLimit, while detail calls use detailLimit.
 */
package unnamed

import io.ktor.client.HttpClient
import io.ktor.client.plugins.ResponseException
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.parameter
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.HttpStatement
import io.ktor.http.HttpMethod
import io.ktor.http.isSuccess
import io.ktor.http.takeFrom
import io.ktor.serialization.ContentConvertException
import io.ktor.util.reflect.TypeInfo
import java.io.IOException
import java.nio.channels.UnresolvedAddressException
import kotlin.reflect.typeOf

class StationRemoteSource(
    private val httpClient: HttpClient,
    private val listLimit: ApiRequestCache,
    private val detailLimit: ApiRequestCache
) {

    /**
     * Read once per instance, so setting the fuel.api.url system property after construction has
     * no effect on this source.
     */
    private val baseUrl = System.getProperty("fuel.api.url", "https://creativecommons.tankerkoenig.de/json")

    /**
     * An ok response with a null stations list yields EmptyResult, not a success holding an empty
     * list.
     */
    suspend fun fetchStations(apiKey: String, latitude: Double, longitude: Double, radiusKilometers: Int): ApiResult<List<StationDto>> {
        val retryAfter = listLimit.retryAfterMs()
        if (retryAfter != null) {
            return RetryAfter(retryAfter)
        }
        return fetchParsed<StationListResponseDto>(
            url = "${baseUrl}/list.php",
            params = buildMap<String, Any?> {
                put("lat", latitude)
                put("lng", longitude)
                // The radius is clamped to 1..25, so 0 is sent as 1 and 40 is sent as 25.
                put("rad", radiusKilometers.coerceIn(1, 25))
                put("type", "all")
                put("sort", "dist")
                put("apikey", apiKey)
            }
        ).let { envelope ->
            when (envelope) {
                is ApiSuccess -> {
                    val response = envelope.data
                    if (!response.ok) errorResult(response.message)
                    else response.stations?.let { ApiSuccess(it) } ?: EmptyResult
                }
                else -> @Suppress("UNCHECKED_CAST") (envelope as ApiResult<List<StationDto>>)
            }
        }
    }

    suspend fun fetchPrices(
        apiKey: String,
        stationIds: List<String>
    ): ApiResult<Map<String, DailyStatsDto?>> {
        // An empty id list returns an empty map at once, before the retry check and without any
        // request.
        if (stationIds.isEmpty()) return ApiSuccess(emptyMap())
        // Prices are held back by the list limit's retry window.
        val retryAfter = listLimit.retryAfterMs()
        if (retryAfter != null) {
            return RetryAfter(retryAfter)
        }

        return buildMap<String, DailyStatsDto?> {
            // Ids are sent in batches of up to 10 per request, so 23 ids make three requests of
            // 10, 10 and 3. Their maps merge into one, and a later batch overwrites a duplicate
            // key.
            for (batch in stationIds.chunked(10)) {
                when (val envelope = fetchParsed<PricesResponseDto>(
                    url = "${baseUrl}/prices.php",
                    params = buildMap<String, Any?> {
                        put("ids", batch.joinToString(","))
                        put("apikey", apiKey)
                    }
                )) {
                    is ApiSuccess -> {
                        val response = envelope.data
                        // The return leaves the whole function from inside buildMap, so one
                        // failing batch discards the prices already collected from earlier
                        // batches.
                        if (!response.ok) return errorResult(response.message)
                        // An ok batch with null prices also ends the whole call, with EmptyResult.
                        response.prices?.let { putAll(it) } ?: return EmptyResult
                    }
                    else -> return (@Suppress("UNCHECKED_CAST") (envelope as ApiResult<Map<String, DailyStatsDto?>>))
                }
            }
        }.let(::ApiSuccess)
    }

    /**
     * Checks detailLimit, so detail lookups are throttled apart from list and price calls.
     */
    suspend fun fetchStationDetail(apiKey: String, stationId: String): ApiResult<StationDto> {
        val retryAfter = detailLimit.retryAfterMs()
        if (retryAfter != null) {
            return RetryAfter(retryAfter)
        }
        return fetchParsed<StationDetailResponseDto>(
            url = "${baseUrl}/detail.php",
            params = buildMap<String, Any?> {
                put("id", stationId)
                put("apikey", apiKey)
            }
        ).let { envelope ->
            when (envelope) {
                is ApiSuccess -> {
                    val response = envelope.data
                    if (!response.ok) errorResult(response.message)
                    else response.station?.let { ApiSuccess(it) } ?: EmptyResult
                }
                else -> @Suppress("UNCHECKED_CAST") (envelope as ApiResult<StationDto>)
            }
        }
    }

    /**
     * The function is inline with a reified T so that T's class and type reach parseBody.
     */
    private suspend inline fun <reified T : Any> fetchParsed(
        url: String,
        params: Map<String, Any?>
    ): ApiResult<T> {
        // IOException maps to UnknownError, while ResponseException, UnresolvedAddressException and
        // ContentConvertException all map to EmptyResult.
        return try {
            val response = execute(url, params)
            if (response.status.isSuccess()) {
                // Only a 2xx status is parsed; any other status skips parsing entirely.
                ApiSuccess(response.parseBody<T>())
            } else {
                response.statusError()
            }
        } catch (exception: IOException) {
            UnknownError
        } catch (exception: ResponseException) {
            EmptyResult
        } catch (exception: UnresolvedAddressException) {
            EmptyResult
        } catch (exception: ContentConvertException) {
            EmptyResult
        }
    }

    private suspend fun execute(url: String, params: Map<String, Any?>): HttpResponse {
        val builder = HttpRequestBuilder()
        builder.url.takeFrom(url)
        // Each entry in the map becomes a query parameter appended to the URL.
        params.forEach { (key, value) -> builder.parameter(key, value) }
        builder.method = HttpMethod.Get
        return HttpStatement(builder, httpClient).execute()
    }

    private suspend inline fun <reified T : Any> HttpResponse.parseBody(): T {
        // The Kotlin type may not be resolvable at runtime; the class alone is used then.
        val kotlinType = try {
            typeOf<T>()
        } catch (exception: Throwable) {
            null
        }
        // The body is decoded through the client's installed converters, using T's class plus the
        // full type when typeOf succeeded.
        return call.bodyNullable(TypeInfo(T::class, kotlinType)) as T
    }

    private fun HttpResponse.statusError(): ApiResult<Nothing> {
        val status = status.value
        // A 401 or 403 status gives KeyError; any other non-2xx status, such as 500, gives
        // ApiError(500).
        return if (status in AuthFailureCodes) KeyError
        else ApiError(status)
    }

    private companion object {
        private val AuthFailureCodes = setOf(401, 403)

        private fun errorResult(message: String?): ApiResult<Nothing> {
            // A null message gives EmptyResult. A message containing "key" in any case, such as
            // "Invalid API Key", gives KeyError, and any other message is kept as ErrorMessage.
            if (message == null) return EmptyResult
            return if (message.contains("key", ignoreCase = true)) KeyError
            else ErrorMessage(message)
        }
    }
}
