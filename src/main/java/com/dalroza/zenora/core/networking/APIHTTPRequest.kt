/*
 * Describes one outgoing call: verb, URL, headers, optional raw body and timeout in milliseconds.
 */
package com.dalroza.zenora.core.networking

data class APIHTTPRequest(
    val method: APIHTTPMethod,
    val url: String,
    val headers: Map<String, String>,
    val body: ByteArray?,
    val timeoutMillis: Int,
)
