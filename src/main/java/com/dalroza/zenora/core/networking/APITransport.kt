/*
 * Runs one HTTP request asynchronously, reports the response or failure, and returns a cancel
 * handle.
 */
package com.dalroza.zenora.core.networking

interface APITransport {
    fun execute(request: APIHTTPRequest, completion: (Result<APIHTTPResponse>) -> Unit): APICancellable
}
