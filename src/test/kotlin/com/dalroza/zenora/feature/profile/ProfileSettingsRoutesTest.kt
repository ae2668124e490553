/*
 * Checks each settings action against the state it changes: language choice, analytics opt-out,
 * image cache clearing, feedback mail, log out and account deletion. showSettings builds the graph
 * at the settings route and captures the composition's LocalContext into hostContext, which
 * applyAppLocales later reconfigures. The language test applies the chosen locales by hand and
 * pops back to settings after each change, so the page is shown again with the new strings. Server
 * outcomes are read from TestBackend's users and sessions, and the session manager's state is
 * polled until it reaches SignedOut.
 */
package com.dalroza.zenora.feature.profile

import android.app.Application
import android.app.LocaleManager
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.content.res.Resources
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ApplicationProvider
import com.dalroza.zenora.AppServices
import com.dalroza.zenora.core.auth.AuthSessionManager
import com.dalroza.zenora.core.navigation.AppDestination
import com.dalroza.zenora.feature.blessing.BlessingAPI
import com.dalroza.zenora.testing.AppGraph
import com.dalroza.zenora.testing.TestBackend
import com.dalroza.zenora.testing.awaitMain
import com.dalroza.zenora.testing.awaitResult
import com.dalroza.zenora.testing.backendUser
import com.dalroza.zenora.testing.signedInSessions
import com.dalroza.zenora.testing.waitForText
import com.dalroza.zenora.core.analytics.AnalyticsPrivacyController
import com.google.firebase.analytics.FirebaseAnalytics
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ProfileSettingsRoutesTest {
    @get:Rule
    val composeRule = createComposeRule()

    /**
     * The application context, used for the locale service, the analytics instance and the record
     * of started activities.
     */
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private lateinit var graph: AppGraph
    /**
     * Set during composition and read only inside runOnIdle, so it is assigned by the time it is
     * used.
     */
    private lateinit var hostContext: Context
    private val navController get() = graph.navController

    /** The app's graph opened at the settings page. */
    private fun showSettings(sessions: AuthSessionManager) {
        graph = AppGraph(sessions)
        composeRule.setContent {
            hostContext = LocalContext.current
            graph.Content(AppDestination.ProfileSettings.route)
        }
        composeRule.waitForText("Settings")
    }

    @Test
    fun theChosenLanguageIsWhatTheNextRequestAsksFor() {
        val sessions = signedInSessions("language@example.com")
        showSettings(sessions)
        composeRule.onNodeWithText("Follow system").assertExists()

        composeRule.onNodeWithText("Language").performClick()
        composeRule.waitForText("Simplified Chinese")
        composeRule.onNodeWithText("Simplified Chinese").performClick()
        // A blessing match is requested right after the choice; the backend's record of it shows
        // the language the request carried.
        awaitResult { BlessingAPI(sessions.makeAuthenticatedAPIClient()).match("Peace at home", null, it) }.getOrThrow()
        // single() also asserts that exactly one blessing was recorded.
        assertEquals("zh-CN", backendUser("language@example.com").blessings.single().lang)

        applyAppLocales()
        // Popping the language page returns to settings, which then renders its strings in
        // Simplified Chinese.
        composeRule.runOnIdle { navController.popBackStack() }
        composeRule.waitForText("设置")
        composeRule.onNodeWithText("简体中文").assertExists()
        composeRule.onNodeWithText("退出登录").assertExists()

        composeRule.onNodeWithText("语言").performClick()
        composeRule.waitForText("跟随系统")
        // Follow system clears the app locales, so applyAppLocales falls back to the device's
        // locales.
        composeRule.onNodeWithText("跟随系统").performClick()
        applyAppLocales()
        composeRule.runOnIdle { navController.popBackStack() }
        composeRule.waitForText("Follow system")
        composeRule.onNodeWithText("Log out").assertExists()
    }

    /** Android 13 and later give the app's resources the locales the app set (none: the device's); Robolectric leaves that to the test. */
    private fun applyAppLocales() = composeRule.runOnIdle {
        val appLocales = context.getSystemService(LocaleManager::class.java)!!.applicationLocales
        // A copy of the host configuration, so only its locales change.
        val configuration = Configuration(hostContext.resources.configuration)
        // An empty app locale list means follow system, so the system resources' locales are used.
        configuration.setLocales(if (appLocales.isEmpty) Resources.getSystem().configuration.locales else appLocales)
        // The call is deprecated, but it changes the host resources in place, and the composed
        // page reads its strings from them.
        @Suppress("DEPRECATION")
        hostContext.resources.updateConfiguration(configuration, hostContext.resources.displayMetrics)
    }

    @Test
    fun analyticsOptOutStopsCollectionAndIsKept() {
        showSettings(signedInSessions("analytics@example.com"))
        val firebase = FirebaseAnalytics.getInstance(context)
        // Starts enabled, so the first tap turns collection off.
        assertTrue(firebase.collectionEnabled)

        composeRule.onNodeWithText("Share usage analytics").performClick()
        composeRule.waitForIdle()
        assertFalse(firebase.collectionEnabled)
        // The opt-out is also stored, as the privacy controller reads false.
        assertFalse(AnalyticsPrivacyController.isAnalyticsEnabled(context))

        // A second tap turns collection back on.
        composeRule.onNodeWithText("Share usage analytics").performClick()
        composeRule.waitForIdle()
        assertTrue(firebase.collectionEnabled)
    }

    @Test
    fun clearingTheCacheEmptiesTheImageDiskCache() {
        val images = AppServices.imageManager
        // An image is loaded first, so the disk cache is non-empty and the page shows a size other
        // than 0 KB.
        awaitResult { images.load(TestBackend.backend.baseUrl + "/media/image/sky", completion = it) }.getOrThrow()
        assertTrue(images.diskCacheSizeInBytes() > 0)
        showSettings(signedInSessions("cache@example.com"))
        composeRule.onAllNodesWithText("0 KB").assertCountEquals(0)

        composeRule.onNodeWithText("Clear image cache").performClick()
        composeRule.waitForText("0 KB")
        // Both the shown size and the cache's own measure must reach zero.
        assertEquals(0L, images.diskCacheSizeInBytes())
    }

    @Test
    fun feedbackOpensTheMailAppAddressedToSupport() {
        showSettings(signedInSessions("feedback@example.com"))
        composeRule.onNodeWithText("Send feedback").performScrollTo().performClick()

        // Robolectric records started activities instead of launching them; the mail intent is
        // read from that record.
        val intent = shadowOf(context as Application).nextStartedActivity
        assertEquals(Intent.ACTION_SENDTO, intent.action)
        // The subject is URL-encoded inside the mailto URI.
        assertEquals("mailto:contact@feedback.example?subject=Zenora%20Feedback", intent.dataString)
    }

    @Test
    fun logOutSignsTheDeviceOut() {
        val sessions = signedInSessions("logout@example.com")
        showSettings(sessions)
        composeRule.onNodeWithText("Log out").performScrollTo().performClick()

        awaitMain { sessions.state == AuthSessionManager.State.SignedOut }
        // Logging out must also end the user's sessions at the backend, not only locally.
        assertTrue(TestBackend.backend.sessions.none { it.userId == backendUser("logout@example.com").id })
    }

    @Test
    fun deletingTheAccountAsksFirstThenRemovesTheUser() {
        val sessions = signedInSessions("delete@example.com")
        showSettings(sessions)
        composeRule.onNodeWithText("Delete account").performScrollTo().performClick()
        // Cancel dismisses the confirmation; the account is deleted only after the dialog is
        // opened again and Delete is pressed.
        composeRule.onNodeWithText("Cancel").performClick()
        composeRule.onNodeWithText("Delete account").performClick()
        composeRule.waitForText("Delete your account?")
        composeRule.onNodeWithText("Delete").performClick()

        awaitMain { sessions.state == AuthSessionManager.State.SignedOut }
        // The user record itself is gone from the backend, not only the session.
        assertTrue(TestBackend.backend.users.values.none { it.email == "delete@example.com" })
    }

    @Test
    fun aFailedDeletionKeepsTheAccountAndRetryDeletesIt() {
        val sessions = signedInSessions("delete-retry@example.com")
        showSettings(sessions)
        // Deletion fails while requests fail; afterwards the session is still signed in.
        TestBackend.withServerUnreachable {
            composeRule.onNodeWithText("Delete account").performScrollTo().performClick()
            composeRule.onNodeWithText("Delete").performClick()
            composeRule.waitForText("Couldn't delete your account. Please try again.")
        }
        assertEquals(AuthSessionManager.State.SignedIn, sessions.state)

        // Retry repeats the deletion, which now succeeds and signs the device out.
        composeRule.onNodeWithText("Retry").performClick()
        awaitMain { sessions.state == AuthSessionManager.State.SignedOut }
        assertTrue(TestBackend.backend.users.values.none { it.email == "delete-retry@example.com" })
    }
}
