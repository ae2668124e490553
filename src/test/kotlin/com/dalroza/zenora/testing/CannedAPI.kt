package com.dalroza.zenora.testing

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.dalroza.zenora.core.auth.AuthSessionManager
import com.dalroza.zenora.core.networking.APICancellable
import com.dalroza.zenora.core.networking.APIClient
import com.dalroza.zenora.core.networking.APIEnvironment
import com.dalroza.zenora.core.networking.APIHTTPRequest
import com.dalroza.zenora.core.networking.APIHTTPResponse
import com.dalroza.zenora.core.networking.APIStreamingClient
import com.dalroza.zenora.core.networking.APITransport
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress

/**
 * The app's authenticated client over a transport that answers each request on the calling thread
 * with `{"status":0,"result":…}`, the result being [results] of its path after /api/v1/front/
 * (JSON text; absent = no result). For parsing faults that the backend replacement never sends.
 */
fun cannedAPIClient(vararg results: Pair<String, String?>): APIClient {
    val transport = object : APITransport {
        override fun execute(request: APIHTTPRequest, completion: (Result<APIHTTPResponse>) -> Unit): APICancellable {
            val path = request.url.substringAfter("/api/v1/front/").substringBefore('?')
            val result = results.toMap()[path]
            val body = "{\"status\":0,\"message\":\"ok\"" + (result?.let { ",\"result\":$it" } ?: "") + "}"
            completion(Result.success(APIHTTPResponse(200, body.toByteArray())))
            return APICancellable {}
        }
    }
    val context = ApplicationProvider.getApplicationContext<Context>()
    return AuthSessionManager.create(context, APIEnvironment.current, transport) { it.run() }.makeAuthenticatedAPIClient()
}

/** Starts a call of the app's with a completion, and waits (running the main looper) for its result. */
fun <T> awaitResult(start: (completion: (Result<T>) -> Unit) -> Any?): Result<T> {
    var result: Result<T>? = null
    start { result = it }
    awaitMain { result != null }
    return result!!
}

/** A fresh session manager signed in at the backend replacement as [email], as the app holds one. */
fun signedInSessions(email: String): AuthSessionManager =
    AuthSessionManager.create(ApplicationProvider.getApplicationContext()).also { TestBackend.signIn(email, it) }

/** The backend replacement's account for [email]. */
fun backendUser(email: String) = TestBackend.backend.users.values.first { it.email == email }

/**
 * Runs [block] with the app's streaming client pointed, through the base URL setting, at a local
 * server that answers every request with [eventStream] as text/event-stream; the setting is put
 * back afterwards. For stream faults that the backend replacement never sends.
 */
fun <T> withEventStream(eventStream: String, block: (APIStreamingClient) -> T): T {
    val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
    server.createContext("/") { exchange ->
        exchange.responseHeaders.add("Content-Type", "text/event-stream")
        exchange.sendResponseHeaders(200, 0)
        exchange.responseBody.use { it.write(eventStream.toByteArray()) }
    }
    server.start()
    val previous = System.getProperty("zenora.apiBaseUrl")
    System.setProperty("zenora.apiBaseUrl", "http://127.0.0.1:${server.address.port}")
    try {
        return block(AuthSessionManager.create(ApplicationProvider.getApplicationContext()).makeAuthenticatedStreamingClient())
    } finally {
        if (previous == null) System.clearProperty("zenora.apiBaseUrl") else System.setProperty("zenora.apiBaseUrl", previous)
        server.stop(0)
    }
}
