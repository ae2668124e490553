/*
 * Describes one request and builds its URL, rejecting at construction a path outside
 * /api/v1/front/, a non-positive timeout, or both body kinds at once.
 */
package com.dalroza.zenora.core.networking

import java.net.URLEncoder
import java.nio.charset.StandardCharsets
import org.json.JSONObject

/** One HTTP operation. Use [body] for JSON or [bodyData] for raw bytes. */
data class APIEndpoint<T>(
    val method: APIHTTPMethod,
    val path: String,
    val query: Map<String, String> = emptyMap(),
    val body: JSONObject? = null,
    val bodyData: ByteArray? = null,
    val headers: Map<String, String> = emptyMap(),
    val requiresAuthentication: Boolean = true,
    val environmentOverride: APIEnvironment? = null,
    val timeoutMillis: Int = 30_000,
    val parseResult: (Any?) -> T,
) {
    init {
        require(path.startsWith("/api/v1/front/")) {
            "Business API paths must use /api/v1/front/."
        }
        require(timeoutMillis > 0)
        require(body == null || bodyData == null) { "Use either JSON body or raw bodyData." }
    }

    /**
     * Trailing slashes are trimmed from the base so it joins the path's leading slash; query pairs
     * keep map order, e.g. {q: "a b"} gives base/api/v1/front/x?q=a%20b.
     */
    fun url(environment: APIEnvironment): String {
        val base = environment.baseUrl.trimEnd('/')
        if (query.isEmpty()) return base + path
        val encoded = query.entries.joinToString("&") { (name, value) ->
            "${name.urlEncoded()}=${value.urlEncoded()}"
        }
        return "$base$path?$encoded"
    }
}

/**
 * URLEncoder writes spaces as + and a literal + as %2B, so the swap changes only spaces.
 */
private fun String.urlEncoded(): String =
    URLEncoder.encode(this, StandardCharsets.UTF_8.name()).replace("+", "%20")
