/*
 * Checks that tokens outlive the store instance that wrote them, that each environment keeps its
 * own tokens, and that clearing removes both tokens.
 */
package com.dalroza.zenora.core.security

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.dalroza.zenora.core.networking.APIEnvironment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AndroidKeystoreTokenStoreTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()

    @Test
    fun aNewInstanceReadsTheTokensOfItsEnvironmentUntilTheyAreCleared() {
        AndroidKeystoreTokenStore(context, APIEnvironment.Production).setTokens("access-1", "refresh-1")
        // Updating only the access token leaves the refresh token as it was.
        AndroidKeystoreTokenStore(context, APIEnvironment.Production).updateAccessToken("access-2")

        val reopened = AndroidKeystoreTokenStore(context, APIEnvironment.Production)
        assertEquals("access-2", reopened.getAccessToken())
        assertEquals("refresh-1", reopened.getRefreshToken())
        // The Test environment reads its own storage, so it sees nothing that the Production store
        // saved.
        assertNull(AndroidKeystoreTokenStore(context, APIEnvironment.Test).getRefreshToken())

        reopened.clearTokens()
        assertNull(AndroidKeystoreTokenStore(context, APIEnvironment.Production).getAccessToken())
        assertNull(AndroidKeystoreTokenStore(context, APIEnvironment.Production).getRefreshToken())
    }
}
