/*
 * Parses the login response, requiring both tokens and defaulting newUser to false when it is
 * absent.
 */
package com.dalroza.zenora.core.auth

import com.dalroza.zenora.core.networking.APIError
import com.dalroza.zenora.core.user.UserProfile
import com.dalroza.zenora.core.user.optionalString
import org.json.JSONObject

data class AuthLoginResult(
    val accessToken: String,
    val refreshToken: String,
    val newUser: Boolean,
    val userInfo: UserProfile,
) {
    companion object {
        fun fromJson(value: Any?): AuthLoginResult {
            // A non-object body throws MissingResult, as does either missing token.
            val response = value as? JSONObject ?: throw APIError.MissingResult
            return AuthLoginResult(
                accessToken = response.optionalString("accessToken") ?: throw APIError.MissingResult,
                refreshToken = response.optionalString("refreshToken") ?: throw APIError.MissingResult,
                newUser = response.optBoolean("newUser", false),
                userInfo = UserProfile.fromJson(response.opt("userInfo")),
            )
        }
    }
}
