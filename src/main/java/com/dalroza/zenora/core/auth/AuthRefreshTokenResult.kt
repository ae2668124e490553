/*
 * Parses the refresh-token response, throwing MissingResult unless the body is a JSON object in
 * which optionalString finds accessToken.
 */
package com.dalroza.zenora.core.auth

import com.dalroza.zenora.core.networking.APIError
import com.dalroza.zenora.core.user.optionalString
import org.json.JSONObject

data class AuthRefreshTokenResult(
    val accessToken: String,
) {
    companion object {
        fun fromJson(value: Any?): AuthRefreshTokenResult {
            val response = value as? JSONObject ?: throw APIError.MissingResult
            return AuthRefreshTokenResult(
                accessToken = response.optionalString("accessToken") ?: throw APIError.MissingResult,
            )
        }
    }
}
