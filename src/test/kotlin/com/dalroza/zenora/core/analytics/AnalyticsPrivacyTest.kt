/*
 * Checks that opting out stops analytics events before they are even built, and that opting back
 * in lets the next event reach Firebase together with the user's id. The test reads the recorded
 * events and the user id from the FirebaseAnalytics instance.
 */
package com.dalroza.zenora.core.analytics

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.google.firebase.analytics.FirebaseAnalytics
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AnalyticsPrivacyTest {
    @Test
    fun eventsStopWhileTheUserHasOptedOut() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        var identityReads = 0
        // The identity provider counts its calls, so the test can tell whether an event was built
        // while the user was opted out.
        AnalyticsService.configure(context, { identityReads++; AnalyticsService.Identity(anonymousUserId = 7) }, { "en-US" })
        val firebase = FirebaseAnalytics.getInstance(context)
        // Drops any earlier recorded events, so the final check sees only what was logged after
        // opting back in.
        firebase.events.clear()

        AnalyticsPrivacyController.setAnalyticsEnabled(context, false)
        val readsBeforeOptedOutEvent = identityReads
        AnalyticsService.log(AnalyticsService.Event.AppLaunchCompleted)
        // Opted out, the event isn't even made: nothing of the user is read for it.
        assertEquals(readsBeforeOptedOutEvent, identityReads)
        AnalyticsPrivacyController.setAnalyticsEnabled(context, true)
        AnalyticsService.log(AnalyticsService.Event.AppLaunchCompleted)

        // Only the second log arrives, and the numeric id 7 is sent as the string "7".
        assertEquals(listOf(AnalyticsService.Event.AppLaunchCompleted.rawValue), firebase.events.map { it.first })
        assertEquals("7", firebase.userId)
    }
}
