/*
 * Models a fuel API call's outcome as a sealed type with one success case carrying data. The
 * failure cases are typed ApiResult<Nothing>, and because T is covariant they fit any
 * ApiResult<T>.
 */
package unnamed

/** What a fuel API call gives: its data, or why there is none. */
sealed class ApiResult<out T>

/**
 * This is the only case with a payload; a when over ApiResult is exhaustive only when it covers
 * every case.
 */
data class ApiSuccess<out T>(val data: T) : ApiResult<T>()

/** A call held back by a rate limit, for this many milliseconds. */
data class RetryAfter(val millis: Long) : ApiResult<Nothing>()

data object EmptyResult : ApiResult<Nothing>()

data object UnknownError : ApiResult<Nothing>()

/** The API key was refused. */
data object KeyError : ApiResult<Nothing>()

/** An HTTP status that is neither success nor a refused key. */
data class ApiError(val code: Int) : ApiResult<Nothing>()

/** The API's own message. */
data class ErrorMessage(val message: String) : ApiResult<Nothing>()
