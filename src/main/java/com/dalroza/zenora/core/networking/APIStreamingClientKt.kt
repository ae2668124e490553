@file:JvmName("APIStreamingClientKt")

package com.dalroza.zenora.core.networking

import org.json.JSONObject

/**
 * Returns null for blank or non-object text and for a missing, non-numeric or zero status, so
 * callers use their own fallback error.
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
 * For example "application/problem+json; charset=utf-8" matches, and null does not.
 */
internal fun String?.isJSONContentType(): Boolean {
    val mediaType = this?.substringBefore(';')?.trim()?.lowercase().orEmpty()
    return mediaType == "application/json" || mediaType.endsWith("+json")
}
