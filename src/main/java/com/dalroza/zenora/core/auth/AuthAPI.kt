/*
 * Wraps the email-code authentication endpoints as POST requests through APIClient, each returning
 * a cancellable and reporting through its completion. sendCode asks for a code for an email, login
 * trades that email and code for tokens and a profile, and refreshToken trades a refresh token for
 * a new access token. Every call except logout sets requiresAuthentication to false, while logout
 * leaves it at the APIEndpoint default.
 */
package com.dalroza.zenora.core.auth

import com.dalroza.zenora.core.networking.APICancellable
import com.dalroza.zenora.core.networking.APIClient
import com.dalroza.zenora.core.networking.APIEndpoint
import com.dalroza.zenora.core.networking.APIHTTPMethod
import org.json.JSONObject

class AuthAPI(
    private val apiClient: APIClient,
) {
    fun sendCode(
        email: String,
        completion: (Result<Unit>) -> Unit,
    ): APICancellable =
        apiClient.send(
            APIEndpoint(
                method = APIHTTPMethod.POST,
                path = "/api/v1/front/auth/send-code",
                body = JSONObject().put("email", email),
                requiresAuthentication = false,
                parseResult = { _ -> Unit },
            ),
            completion,
        )

    fun login(
        email: String,
        code: String,
        completion: (Result<AuthLoginResult>) -> Unit,
    ): APICancellable =
        apiClient.send(
            APIEndpoint(
                method = APIHTTPMethod.POST,
                path = "/api/v1/front/auth/login",
                body = JSONObject()
                    .put("email", email)
                    .put("code", code),
                requiresAuthentication = false,
                parseResult = AuthLoginResult.Companion::fromJson,
            ),
            completion,
        )

    fun refreshToken(
        refreshToken: String,
        completion: (Result<AuthRefreshTokenResult>) -> Unit,
    ): APICancellable =
        apiClient.send(
            APIEndpoint(
                method = APIHTTPMethod.POST,
                path = "/api/v1/front/auth/refresh-token",
                body = JSONObject().put("refreshToken", refreshToken),
                requiresAuthentication = false,
                parseResult = AuthRefreshTokenResult.Companion::fromJson,
            ),
            completion,
        )

    fun logout(
        completion: (Result<Unit>) -> Unit,
    ): APICancellable =
        apiClient.send(
            APIEndpoint(
                method = APIHTTPMethod.POST,
                path = "/api/v1/front/auth/logout",
                parseResult = { _ -> Unit },
            ),
            completion,
        )
}
