/*
 * Supplies new access tokens to the networking layer by sending the stored refresh token to the
 * auth API. On success the new access token is written to the token store before completion
 * receives it. The returned handle is the one the auth API call returns.
 */
package com.dalroza.zenora.core.auth

import com.dalroza.zenora.core.networking.APICancellable
import com.dalroza.zenora.core.networking.APIError
import com.dalroza.zenora.core.networking.APITokenRefresher
import com.dalroza.zenora.core.networking.APITokenStore
import com.dalroza.zenora.core.networking.FrontAPIStatusCode

class AuthTokenRefresher(
    private val authAPI: AuthAPI,
    private val tokenStore: APITokenStore
) : APITokenRefresher {

    override fun refreshAccessToken(completion: (Result<String>) -> Unit): APICancellable {
        // A null or blank refresh token fails at once as RefreshTokenExpired, calls completion
        // synchronously and returns a handle with nothing to cancel, because no request was made.
        val refreshToken = tokenStore.getRefreshToken()?.takeIf { it.isNotBlank() }
            ?: run {
                completion(
                    Result.failure(
                        APIError.FrontBusiness(FrontAPIStatusCode.RefreshTokenExpired, "Refresh token unavailable")
                    )
                )
                return APICancellable {}
            }

        // Only updateAccessToken is called, so the stored refresh token stays as it is. On failure
        // nothing is stored and the auth API's error reaches completion unchanged.
        return authAPI.refreshToken(refreshToken) { result ->
            result.fold(
                onSuccess = { session ->
                    tokenStore.updateAccessToken(session.accessToken)
                    completion(Result.success(session.accessToken))
                },
                onFailure = { error ->
                    completion(Result.failure(error))
                }
            )
        }
    }
}
