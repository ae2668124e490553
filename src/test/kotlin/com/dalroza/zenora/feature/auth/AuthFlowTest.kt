/*
 * Drives the sign-in screens against the shared test backend: intro, e-mail page and code page. It
 * covers a new user signing in with the code the backend recorded, the legal links, local
 * validation and the server's error on the code page, and the resend countdown. AuthPreferences is
 * written beforehand to skip the intro or prefill the address, and read afterwards to check what a
 * sign-in saved.
 */
package com.dalroza.zenora.feature.auth

import android.app.Application
import android.content.Intent
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import com.dalroza.zenora.AppServices
import com.dalroza.zenora.core.auth.AuthSessionManager
import com.dalroza.zenora.testing.TestBackend
import com.dalroza.zenora.testing.awaitMain
import com.dalroza.zenora.testing.waitForText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AuthFlowTest {
    @get:Rule
    val composeRule = createComposeRule()

    private val application = ApplicationProvider.getApplicationContext<Application>()
    private val backend = TestBackend.backend

    /** Skips the intro and fills the e-mail page with the address remembered from a last login. */
    private fun showCodePageFor(email: String, sessions: AuthSessionManager) {
        AuthPreferences(application).apply {
            introCompleted = true
            lastLoginEmail = email
        }
        composeRule.setContent { AuthFlow(authSessionManager = sessions) }
        composeRule.onNodeWithText("Continue with e-mail").performClick()
        composeRule.onNodeWithText(email).assertExists()
        composeRule.onNodeWithText("Send code").performClick()
        // Sending the code goes over the network, so the test waits for the page's heading.
        composeRule.waitForText("Check your e-mail")
    }

    @Test
    fun aNewUserSignsInWithTheCodeTheBackendSent() {
        // Uses the app's shared manager, so this sign-in goes through the same session the app
        // uses.
        val sessions = AppServices.authSessionManager
        composeRule.setContent { AuthFlow(authSessionManager = sessions) }

        composeRule.onNodeWithText("Begin your journey").performClick()
        composeRule.onNodeWithText("Continue with e-mail").performClick()
        // An address without its domain is refused before anything is sent.
        composeRule.onNode(hasSetTextAction()).performTextInput("new.user@")
        composeRule.onNodeWithText("Send code").performClick()
        composeRule.onNodeWithText("Please enter a valid e-mail address.").assertExists()

        composeRule.onNode(hasSetTextAction()).performTextInput("example.com")
        composeRule.onNodeWithText("Send code").performClick()
        composeRule.waitForText("Enter the 6-digit code we sent to new.user@example.com")
        // The backend keeps the last code it sent to each address, and the test types it in as a
        // user would.
        composeRule.onNode(hasSetTextAction()).performTextInput(backend.lastCode("new.user@example.com")!!)
        composeRule.onNodeWithText("Verify").performClick()
        // Verifying finishes asynchronously, so the test waits until the manager is signed in.
        awaitMain { sessions.state == AuthSessionManager.State.SignedIn }

        // The root sends a new user, whose profile is not completed, on to onboarding.
        assertEquals("new.user@example.com", sessions.currentUser!!.email)
        // A fresh account has profileCompleted false.
        assertEquals(false, sessions.currentUser!!.profileCompleted)
        val preferences = AuthPreferences(application)
        // A successful sign-in saves the address and marks the intro done for the next launch.
        assertEquals("new.user@example.com", preferences.lastLoginEmail)
        assertTrue(preferences.introCompleted)
    }

    @Test
    fun theLegalLinksOpenTheTermsAndPrivacyPagesInTheBrowser() {
        AuthPreferences(application).introCompleted = true
        composeRule.setContent { AuthFlow(authSessionManager = AuthSessionManager.create(application)) }

        composeRule.onNodeWithText("Terms of Service").performClick()
        // nextStartedActivity takes the most recent started intent off the queue, so each read
        // right after a click gets that click's intent.
        val terms = shadowOf(application).nextStartedActivity
        composeRule.onNodeWithText("Privacy Policy").performClick()
        val privacy = shadowOf(application).nextStartedActivity

        assertEquals(Intent.ACTION_VIEW, terms.action)
        // Both pages are expected under the en path.
        assertEquals("https://www.company.example/en/terms", terms.dataString)
        assertEquals("https://www.company.example/en/privacy", privacy.dataString)
    }

    @Test
    fun aShortCodeIsNotSentAndAWrongOneShowsTheServersMessage() {
        val sessions = AuthSessionManager.create(application)
        showCodePageFor("wrong.code@example.com", sessions)

        // With two digits the length check fails before any request is made.
        composeRule.onNode(hasSetTextAction()).performTextInput("12")
        composeRule.onNodeWithText("Verify").performClick()
        composeRule.onNodeWithText("Please enter the 6-digit code.").assertExists()

        // The field already holds "12", so appending "1111" gives 121111; if that is the real
        // code, "2222" is used instead, giving 122222.
        val wrongCode = if (backend.lastCode("wrong.code@example.com") == "121111") "2222" else "1111"
        composeRule.onNode(hasSetTextAction()).performTextInput(wrongCode)
        composeRule.onNodeWithText("Verify").performClick()
        composeRule.waitForText("The code is wrong or has expired")
        // A wrong code leaves the manager not signed in.
        assertNotEquals(AuthSessionManager.State.SignedIn, sessions.state)
    }

    @Test
    fun theCodeCanBeSentAgainOnlyAfterTheCountdown() {
        showCodePageFor("resend@example.com", AuthSessionManager.create(application))
        // A manual clock lets the countdown be stepped second by second.
        composeRule.mainClock.autoAdvance = false
        composeRule.onNodeWithText("Resend in 60 s").assertExists()

        composeRule.mainClock.advanceTimeBy(30_000)
        // After 30 s the label reads 30 s and the button stays disabled.
        composeRule.onNodeWithText("Resend in 30 s").assertIsNotEnabled()

        composeRule.mainClock.advanceTimeBy(30_000)
        // The clock goes back to automatic so the network resend can finish; pressing the button
        // after 60 s restarts the countdown at 60.
        composeRule.mainClock.autoAdvance = true
        composeRule.onNodeWithText("Resend code").performClick()
        composeRule.waitForText("Resend in 60 s")
    }
}
