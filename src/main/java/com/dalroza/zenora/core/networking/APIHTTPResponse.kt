/*
 * Raw HTTP result: the status code plus the undecoded body bytes.
 */
package com.dalroza.zenora.core.networking

data class APIHTTPResponse(val statusCode: Int, val body: ByteArray)
