/*
 * Stores access and refresh tokens; the access token can also be replaced on its own.
 */
package com.dalroza.zenora.core.networking

interface APITokenStore {
    fun getAccessToken(): String?
    fun getRefreshToken(): String?
    fun setTokens(accessToken: String, refreshToken: String)
    fun updateAccessToken(accessToken: String)
    fun clearTokens()
}
