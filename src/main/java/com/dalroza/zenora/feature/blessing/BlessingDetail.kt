/*
 * Builds a Bodhisattva blessing detail from a raw API result: fromJson checks that the result is a
 * JSONObject, then copies seven same-named keys into the constructor.
 */
package com.dalroza.zenora.feature.blessing

import com.dalroza.zenora.core.networking.APIError
import com.dalroza.zenora.core.user.optionalString
import org.json.JSONObject

// 佛菩萨加持详情，由接口返回的 JSON 解析而来。
data class BlessingDetail(
    val bodhisattvaCode: String,
    val imageUrl: String,
    val avatarUrl: String?,
    val name: String,
    val nameSanskrit: String,
    val blessingDirections: String,
    val introduce: String,
) {
    companion object {
        fun fromJson(value: Any?): BlessingDetail {
            // A null or non-object result is rejected with APIError.MissingResult instead of
            // producing a detail.
            val root = value as? JSONObject ?: throw APIError.MissingResult
            // optString gives an empty string for a missing key, so avatarUrl is the only field
            // that can be null.
            return BlessingDetail(
                bodhisattvaCode = root.optString("bodhisattvaCode"),
                imageUrl = root.optString("imageUrl"),
                avatarUrl = root.optionalString("avatarUrl"),
                name = root.optString("name"),
                nameSanskrit = root.optString("nameSanskrit"),
                blessingDirections = root.optString("blessingDirections"),
                introduce = root.optString("introduce")
            )
        }
    }
}
