/*
 * Turns an endpoint into an HTTP request, runs it on the transport and decodes the reply through
 * an optional status/result envelope. An authenticated call whose error asks for a new access
 * token gets one shared refresh, then one resend, or cleared tokens if the refresh fails. Every
 * outcome reaches the completion through the callback executor.
 */
package com.dalroza.zenora.core.networking

import java.net.ConnectException
import java.net.NoRouteToHostException
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.concurrent.Executor
import org.json.JSONObject
import org.json.JSONTokener

/** Network entry point that builds, sends and decodes API requests. */
class APIClient(
    private val environment: APIEnvironment,
    private val transport: APITransport,
    internal val tokenStore: APITokenStore,
    private val headerProvider: APIRequestHeaderProvider,
    internal val tokenRefresher: APITokenRefresher? = null,
    internal val refreshCoordinator: APITokenRefreshCoordinator = APITokenRefreshCoordinator(),
    internal val tokenRefreshFailureHandler: ((APIError) -> Unit)? = null,
    private val callbackExecutor: Executor = AndroidMainExecutor,
) {
    /** Sends and decodes a request, then calls back on the callback executor. */
    fun <T> send(endpoint: APIEndpoint<T>, completion: (Result<T>) -> Unit): APICancellable {
        // Returned before any network work; each transport call, including a retry, is passed to
        // its replace method.
        val cancellable = CompositeAPICancellable()
        send(endpoint, allowsTokenRefresh = true, requestHandle = cancellable, completion = completion)
        return cancellable
    }

    /**
     * The resend passes false for allowsTokenRefresh, so each public send refreshes at most once
     * and a second token error is delivered instead of looping.
     */
    internal fun <T> send(
        endpoint: APIEndpoint<T>,
        allowsTokenRefresh: Boolean,
        requestHandle: CompositeAPICancellable,
        completion: (Result<T>) -> Unit,
    ) {
        // If the headers or URL cannot be built, the caller gets InvalidRequest and the transport
        // is never called.
        val request = runCatching { makeRequest(endpoint) }.getOrElse {
            deliver(Result.failure(APIError.InvalidRequest), completion)
            return
        }
        requestHandle.replace(
            transport.execute(request) { result ->
                val decoded = result.fold(
                    onSuccess = { decodeResponse(endpoint, it) },
                    onFailure = { Result.failure(mapTransportError(it)) },
                )
                val exception = decoded.exceptionOrNull() as? APIError
                if (
                    exception != null &&
                    endpoint.requiresAuthentication &&
                    allowsTokenRefresh &&
                    exception.shouldRefreshAccessToken &&
                    tokenRefresher != null
                ) {
                    // Credentials are stored before the resend rebuilds the request; a refresh
                    // error that is not an APIError is wrapped as Transport for both the handler
                    // and the caller.
                    refreshCoordinator.refresh(tokenRefresher) { refreshResult ->
                        refreshResult.fold(
                            onSuccess = { credentials ->
                                tokenStore.updateAccessToken(credentials)
                                send(endpoint, false, requestHandle, completion)
                            },
                            onFailure = { error ->
                                tokenStore.clearTokens()
                                val sessionError =
                                    error as? APIError ?: APIError.Transport(error)
                                tokenRefreshFailureHandler?.invoke(sessionError)
                                deliver(Result.failure(sessionError), completion)
                            },
                        )
                    }
                } else {
                    deliver(decoded, completion)
                }
            },
        )
    }

    private fun <T> makeRequest(endpoint: APIEndpoint<T>): APIHTTPRequest {
        // Endpoint headers go in last, so they replace provider headers of the same name; raw
        // bodyData wins over JSON, which is sent as UTF-8.
        val headers = headerProvider.headers(endpoint.requiresAuthentication).toMutableMap()
        headers.putAll(endpoint.headers)
        return APIHTTPRequest(
            method = endpoint.method,
            url = endpoint.url(endpoint.environmentOverride ?: environment),
            headers = headers,
            body = endpoint.bodyData ?: endpoint.body?.toString()?.toByteArray(Charsets.UTF_8),
            timeoutMillis = endpoint.timeoutMillis,
        )
    }

    private fun <T> decodeResponse(
        endpoint: APIEndpoint<T>,
        response: APIHTTPResponse,
    ): Result<T> {
        // Non-2xx replies fail with their status code and the body is not read.
        if (response.statusCode !in 200..299) {
            return Result.failure(APIError.InvalidHTTPStatus(response.statusCode))
        }
        // APIErrors, business ones included, pass through unchanged; any other exception becomes
        // ResponseDecodingFailed.
        return runCatching {
            // An empty body gives null, which still reaches parseResult.
            val root = if (response.body.isEmpty()) null else JSONTokener(
                response.body.toString(Charsets.UTF_8),
            ).nextValue()
            val result = if (root is JSONObject && root.has("status")) {
                // Status 0 means success; a missing or unreadable status becomes Int.MIN_VALUE and
                // fails, e.g. {"status":3,"message":"x"} throws business(3, "x") while
                // {"status":0,"result":[1]} passes [1].
                val status = root.optInt("status", Int.MIN_VALUE)
                val message = root.optString("message", "")
                if (status != 0) throw APIError.business(status, message)
                // JSON null becomes Kotlin null; roots without a status key, such as arrays, go to
                // parseResult as they are.
                root.opt("result").takeIf { it != JSONObject.NULL }
            } else {
                root.takeIf { it != JSONObject.NULL }
            }
            endpoint.parseResult(result)
        }.recoverCatching { error ->
            throw if (error is APIError) error else APIError.ResponseDecodingFailed(error)
        }
    }

    /**
     * Checked in order: timeouts, then socket and host failures as NetworkUnavailable; anything
     * else unknown becomes Transport.
     */
    internal fun mapTransportError(throwable: Throwable): APIError = when (throwable) {
        is SocketTimeoutException -> APIError.RequestTimeout(throwable)
        is UnknownHostException,
        is ConnectException,
        is NoRouteToHostException,
        is SocketException,
        -> APIError.NetworkUnavailable(throwable)
        is APIError -> throwable
        else -> APIError.Transport(throwable)
    }

    /**
     * Every outcome, early InvalidRequest included, goes through here.
     */
    internal fun <T> deliver(result: Result<T>, completion: (Result<T>) -> Unit) {
        callbackExecutor.execute { completion(result) }
    }
}
