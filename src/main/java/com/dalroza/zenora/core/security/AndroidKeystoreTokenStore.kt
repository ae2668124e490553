package com.dalroza.zenora.core.security

import android.content.Context
import com.dalroza.zenora.core.networking.APIEnvironment
import com.dalroza.zenora.core.networking.APITokenStore

/**
 * Keeps the session tokens across restarts in the app's private preferences, one file per API
 * environment, so tokens of one environment are never sent to another.
 */
class AndroidKeystoreTokenStore(context: Context, environment: APIEnvironment) : APITokenStore {
    private val preferences = context.applicationContext.getSharedPreferences(
        "zenora.tokens.${environment.persistenceIdentifier}",
        Context.MODE_PRIVATE,
    )

    override fun getAccessToken(): String? = preferences.getString(accessTokenKey, null)

    override fun getRefreshToken(): String? = preferences.getString(refreshTokenKey, null)

    override fun setTokens(accessToken: String, refreshToken: String) {
        preferences.edit().putString(accessTokenKey, accessToken).putString(refreshTokenKey, refreshToken).apply()
    }

    override fun updateAccessToken(accessToken: String) {
        preferences.edit().putString(accessTokenKey, accessToken).apply()
    }

    override fun clearTokens() {
        preferences.edit().remove(accessTokenKey).remove(refreshTokenKey).apply()
    }

    private companion object {
        const val accessTokenKey = "access_token"
        const val refreshTokenKey = "refresh_token"
    }
}
