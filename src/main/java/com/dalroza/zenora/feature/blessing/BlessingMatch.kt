/*
 * Turns the API's blessing result into a BlessingMatch by casting the raw value to JSONObject and
 * copying seven keys, including the Sanskrit blessing text and its creation time, into same-named
 * fields.
 */
package com.dalroza.zenora.feature.blessing

import com.dalroza.zenora.core.networking.APIError
import com.dalroza.zenora.core.user.optionalString
import org.json.JSONObject

// 记录接口返回的加持内容。
data class BlessingMatch(
    val bodhisattvaCode: String,
    val imageUrl: String,
    val avatarUrl: String?,
    val name: String,
    val sanskritBlessing: String,
    val sanskritExplain: String,
    val createdAt: String
) {
    companion object {
        fun fromJson(value: Any?): BlessingMatch {
            // A null or non-object result throws APIError.MissingResult rather than returning a
            // match.
            val root = value as? JSONObject ?: throw APIError.MissingResult
            // Missing string keys become empty strings, and createdAt is kept as raw text without
            // being parsed.
            return BlessingMatch(
                bodhisattvaCode = root.optString("bodhisattvaCode"),
                imageUrl = root.optString("imageUrl"),
                avatarUrl = root.optionalString("avatarUrl"),
                name = root.optString("name"),
                sanskritBlessing = root.optString("sanskritBlessing"),
                sanskritExplain = root.optString("sanskritExplain"),
                createdAt = root.optString("createdAt")
            )
        }
    }
}
