/*
 * Sends a JSON POST to a path under the front API prefix on a background executor and reads the
 * reply as a server-sent event stream. Each parsed event and one final Result are handed to the
 * callback executor. Non-2xx statuses, JSON replies and a JSON line where an event should start
 * become APIError values, with a business error from streamingBusinessError taking precedence. The
 * returned handle sets a shared cancelled flag, disconnects the live connection and interrupts the
 * task. Queued callbacks re-check that flag on the callback thread, so they are dropped once
 * cancelled.
 */
@file:JvmName("APIStreamingClientKt")

package com.dalroza.zenora.core.networking

import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.SocketTimeoutException
import java.net.URL
import java.util.concurrent.Executor
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference

class APIStreamingClient @JvmOverloads constructor(
    private val environment: APIEnvironment,
    private val headerProvider: APIRequestHeaderProvider,
    private val callbackExecutor: Executor = AndroidMainExecutor,
    private val executor: ExecutorService = Executors.newCachedThreadPool()
) {
    fun post(
        path: String,
        body: JSONObject,
        onEvent: (ServerSentEvent) -> Unit,
        completion: (Result<Unit>) -> Unit
    ): APICancellable {
        // A path outside the prefix throws IllegalArgumentException on the caller's thread before
        // anything is submitted.
        require(path.startsWith("/api/v1/front/"))
        val cancelled = AtomicBoolean(false)
        // Shared with the cancel handle, which runs on another thread, so it can disconnect the
        // connection and unblock a pending read.
        val activeConnection = AtomicReference<HttpURLConnection?>(null)
        val future = executor.submit {
            val result = runCatching {
                val connection = (URL(environment.baseUrl.trimEnd('/') + path).openConnection() as HttpURLConnection)
                activeConnection.set(connection)
                connection.requestMethod = "POST"
                connection.connectTimeout = 60_000
                connection.readTimeout = 120_000
                connection.instanceFollowRedirects = false
                connection.useCaches = false
                connection.doOutput = true
                headerProvider.headers(true).forEach { (name, value) ->
                    connection.setRequestProperty(name, value)
                }
                // Set after the provider's headers, so it replaces any Accept value they supplied.
                connection.setRequestProperty("Accept", "text/event-stream")
                connection.outputStream.use { it.write(body.toString().toByteArray()) }

                val status = connection.responseCode
                if (status !in 200..299) {
                    val errorText = connection.errorStream?.bufferedReader()?.use { it.readText() }
                    // An error body with a nonzero numeric status becomes a business error;
                    // anything else reports the bare HTTP code.
                    throw streamingBusinessError(errorText) ?: APIError.InvalidHTTPStatus(status)
                }
                // A successful JSON reply carries no stream, so without a business error it counts
                // as a missing result.
                if (connection.contentType.isJSONContentType()) {
                    val payload = connection.inputStream.bufferedReader().use { it.readText() }
                    throw streamingBusinessError(payload) ?: APIError.MissingResult
                }

                connection.inputStream.bufferedReader().use { reader ->
                    var eventName: String? = null
                    val dataLines = mutableListOf<String>()
                    // Sends the collected event only if it has a name or data, then resets, so
                    // repeated blank lines produce no empty events. For example, "event: delta",
                    // "data: a", "data: b" and then "" yield ServerSentEvent("delta", "a\nb").
                    fun emit() {
                        if (eventName != null || dataLines.isNotEmpty()) {
                            val event = ServerSentEvent(eventName, dataLines.joinToString("\n"))
                            callbackExecutor.execute { if (!cancelled.get()) onEvent(event) }
                        }
                        eventName = null
                        dataLines.clear()
                    }
                    while (!cancelled.get()) {
                        val line = reader.readLine() ?: break
                        // A JSON body instead of an event stream carries an error payload.
                        if (eventName == null && dataLines.isEmpty() && line.trimStart().startsWith("{")) {
                            throw streamingBusinessError(line + reader.readText()) ?: APIError.MissingResult
                        }
                        when {
                            line.isEmpty() -> emit()
                            line.startsWith("event:") -> eventName = line.removePrefix("event:").trim()
                            // Only one leading space is stripped. Lines with other prefixes, such
                            // as "id:" or ":" comments, are ignored.
                            line.startsWith("data:") -> dataLines += line.removePrefix("data:").removePrefix(" ")
                        }
                    }
                    // Flushes a final event when the stream ends without a trailing blank line.
                    emit()
                }
            }.recoverCatching {
                when (it) {
                    is APIError -> throw it
                    is SocketTimeoutException -> throw APIError.RequestTimeout(it)
                    else -> throw APIError.Transport(it)
                }
            }
            activeConnection.get()?.disconnect()
            // Completion is skipped once cancelled, so a cancelled call reports nothing.
            if (!cancelled.get()) callbackExecutor.execute { if (!cancelled.get()) completion(result) }
        }
        return APICancellable {
            cancelled.set(true)
            activeConnection.get()?.disconnect()
            future.cancel(true)
        }
    }
}

/**
 * Returns null for a blank or non-JSON payload, a missing or non-integer status, or status 0. For
 * example, {"status":401,"message":"x"} yields business(401, "x").
 */
internal fun streamingBusinessError(payload: String?): APIError? {
    val trimmed = payload?.trim().orEmpty()
    if (trimmed.isEmpty()) return null
    val json = runCatching { JSONObject(trimmed) }.getOrNull() ?: return null
    if (!json.has("status")) return null
    val status = json.optInt("status", Int.MIN_VALUE)
    if (status == Int.MIN_VALUE || status == 0) return null
    return APIError.business(status, json.optString("message", ""))
}

/**
 * Compares the media type without parameters and in lower case, so "application/problem+json;
 * charset=utf-8" matches and null does not.
 */
internal fun String?.isJSONContentType(): Boolean {
    val mediaType = this?.substringBefore(';')?.trim()?.lowercase().orEmpty()
    return mediaType == "application/json" || mediaType.endsWith("+json")
}
