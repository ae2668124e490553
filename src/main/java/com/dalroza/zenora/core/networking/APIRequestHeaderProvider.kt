package com.dalroza.zenora.core.networking

import android.content.Context
import com.dalroza.zenora.core.localization.AppLanguageManager

/**
 * Headers every API request carries: the bearer token (only for authenticated requests with a
 * stored token), the installation's device id and the app's request language.
 */
class APIRequestHeaderProvider(context: Context, private val tokenStore: APITokenStore) {
    private val deviceIdentifier = AppDeviceIdentifier(context)
    private val languageManager = AppLanguageManager(context)

    fun headers(requiresAuthentication: Boolean): Map<String, String> = buildMap {
        if (requiresAuthentication) {
            tokenStore.getAccessToken()?.takeIf { it.isNotBlank() }?.let { put("Authorization", "Bearer $it") }
        }
        put("X-Device-Id", deviceIdentifier.value())
        put("Accept-Language", languageManager.requestLanguageTag())
    }
}
