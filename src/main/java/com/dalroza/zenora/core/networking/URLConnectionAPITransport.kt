/*
 * Runs each HTTP request as a blocking HttpURLConnection call on the executor and reports the
 * result through the completion callback. The returned handle flags the request cancelled,
 * disconnects the connection and interrupts the task.
 */
package com.dalroza.zenora.core.networking

import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference

class URLConnectionAPITransport(
  private val executor: ExecutorService = Executors.newCachedThreadPool()
) : APITransport {

  override fun execute(
    request: APIHTTPRequest,
    completion: (Result<APIHTTPResponse>) -> Unit
  ): APICancellable {
    // Set by the worker thread once the connection opens, so cancel can disconnect it from another
    // thread.
    val connection = AtomicReference<HttpURLConnection?>(null)
    val cancelled = AtomicBoolean(false)
    val future = executor.submit {
      val result = runCatching {
        val conn = (URL(request.url).openConnection() as HttpURLConnection).also {
          connection.set(it)
        }
        conn.requestMethod = request.method.name
        conn.connectTimeout = request.timeoutMillis
        conn.readTimeout = request.timeoutMillis
        // Redirects are not followed, so a 3xx status comes back as the response.
        conn.instanceFollowRedirects = false
        conn.useCaches = false
        request.headers.forEach { (key, value) ->
          conn.setRequestProperty(key, value)
        }
        request.body?.let {
          conn.doOutput = true
          conn.outputStream.use { out -> out.write(it) }
        }

        val statusCode = conn.responseCode
        // Non-2xx bodies come from the error stream, which may be null and then gives an empty
        // body.
        val stream = if (statusCode in 200..299) conn.inputStream else conn.errorStream
        val data = stream?.use { it.readBytes() } ?: ByteArray(0)
        APIHTTPResponse(statusCode = statusCode, body = data)
      }
      connection.get()?.disconnect()
      // Completion is skipped if cancel ran first, including failures caused by its disconnect.
      if (!cancelled.get()) completion(result)
    }
    return APICancellable {
      cancelled.set(true)
      connection.get()?.disconnect()
      future.cancel(true)
    }
  }
}
