/*
 * Tests the session manager in two ways. A fake transport answers by path, which shows that a
 * refused token refresh signs the user out and wipes the stored refresh token. The shared test
 * backend shows that tokens stored by one manager let a new manager restore the session.
 */
package com.dalroza.zenora.core.auth

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.dalroza.zenora.core.networking.APICancellable
import com.dalroza.zenora.core.networking.APIEnvironment
import com.dalroza.zenora.core.networking.APIError
import com.dalroza.zenora.core.networking.APIHTTPRequest
import com.dalroza.zenora.core.networking.APIHTTPResponse
import com.dalroza.zenora.core.networking.APITransport
import com.dalroza.zenora.core.networking.FrontAPIStatusCode
import com.dalroza.zenora.core.security.AndroidKeystoreTokenStore
import com.dalroza.zenora.core.user.UserProfile
import com.dalroza.zenora.testing.TestBackend
import com.dalroza.zenora.testing.awaitMain
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AuthSessionManagerTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()

    /** Answers each path with the envelope given for it, as the server would. */
    private val transport = object : APITransport {
        // Completes on the caller's thread before returning, so each call already has its answer
        // when execute returns; the returned cancellable does nothing.
        override fun execute(request: APIHTTPRequest, completion: (Result<APIHTTPResponse>) -> Unit): APICancellable {
            // Login succeeds with tokens and user 7, user/info reports an expired access token,
            // and every other path, the refresh call included, reports an expired refresh token.
            val path = request.url.substringAfter("/api/v1/front/")
            val envelope = when (path) {
                "auth/login" -> JSONObject().put("status", 0).put(
                    "result",
                    JSONObject().put("accessToken", "access-1").put("refreshToken", "refresh-1")
                        .put("userInfo", JSONObject().put("userId", 7).put("email", "a@example.com")),
                )
                "user/info" -> JSONObject().put("status", FrontAPIStatusCode.TokenExpired.value).put("message", "expired")
                else -> JSONObject().put("status", FrontAPIStatusCode.RefreshTokenExpired.value).put("message", "refused")
            }
            completion(Result.success(APIHTTPResponse(200, envelope.toString().toByteArray())))
            return APICancellable {}
        }
    }

    @Test
    fun aRefusedTokenRefreshSignsTheUserOut() {
        // The last argument runs each task at once, so callbacks fire before the call returns and
        // this test needs no waiting.
        val manager = AuthSessionManager.create(context, APIEnvironment.Test, transport) { it.run() }
        manager.login("a@example.com", "123456") {}
        assertEquals(AuthSessionManager.State.SignedIn, manager.state)

        var result: Result<*>? = null
        // user/info answers TokenExpired, the manager tries a refresh, the fake answers that with
        // RefreshTokenExpired, and that error reaches this completion.
        manager.refreshCurrentUser { result = it }

        assertEquals(FrontAPIStatusCode.RefreshTokenExpired, (result!!.exceptionOrNull() as APIError.FrontBusiness).code)
        assertEquals(AuthSessionManager.State.SignedOut, manager.state)
        // A fresh store for the same environment reads no refresh token, so signing out removed
        // the persisted token and not just the in-memory state.
        assertNull(AndroidKeystoreTokenStore(context, APIEnvironment.Test).getRefreshToken())
    }

    @Test
    fun aStoredSessionIsRestoredAfterARestart() {
        // The first manager signs in over the backend and stores the tokens that the next manager
        // reads.
        TestBackend.signIn("restore@example.com", AuthSessionManager.create(context))

        // A new manager reads the tokens the first one stored, as the next process start does.
        val restarted = AuthSessionManager.create(context)
        var restored: Result<UserProfile?>? = null
        restarted.restoreSessionIfPossible { restored = it }
        // Restoring finishes asynchronously here, unlike the fake-transport test, so the test
        // waits until the callback has set the result.
        awaitMain { restored != null }

        assertEquals("restore@example.com", restored!!.getOrThrow()!!.email)
        assertEquals(AuthSessionManager.State.SignedIn, restarted.state)
    }
}
