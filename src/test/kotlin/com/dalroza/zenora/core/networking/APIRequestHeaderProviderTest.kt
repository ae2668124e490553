/*
 * Checks the request headers. Authenticated requests carry a Bearer header with the stored access
 * token, and every request carries the device id and an Accept-Language taken from the chosen app
 * language.
 */
package com.dalroza.zenora.core.networking

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.dalroza.zenora.core.localization.AppLanguage
import com.dalroza.zenora.core.localization.AppLanguageManager
import com.dalroza.zenora.core.security.AndroidKeystoreTokenStore
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class APIRequestHeaderProviderTest {
    @Test
    fun sendsTheBearerTokenOnlyToAuthenticatedRequestsBesideDeviceIdAndLanguage() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        val tokenStore = AndroidKeystoreTokenStore(context, APIEnvironment.Test)
        tokenStore.setTokens("access-1", "refresh-1")
        AppLanguageManager(context).setLanguage(AppLanguage.TraditionalChinese)
        // The provider reads the token store filled above and the language the manager just saved.
        val provider = APIRequestHeaderProvider(context = context, tokenStore = tokenStore)
        val deviceId = AppDeviceIdentifier(context).value()

        assertEquals(
            mapOf("Authorization" to "Bearer access-1", "X-Device-Id" to deviceId, "Accept-Language" to "zh-TW"),
            provider.headers(true),
        )
        // With false, only Authorization is dropped; the device id is the same value
        // AppDeviceIdentifier returns.
        assertEquals(mapOf("X-Device-Id" to deviceId, "Accept-Language" to "zh-TW"), provider.headers(false))
    }
}
