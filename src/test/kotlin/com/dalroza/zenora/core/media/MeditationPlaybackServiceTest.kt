package com.dalroza.zenora.core.media

import android.app.Application
import android.app.Notification
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.click
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performTouchInput
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.test.core.app.ApplicationProvider
import com.dalroza.zenora.core.navigation.AppDestination
import com.dalroza.zenora.feature.meditation.MeditationArrangeAPI
import com.dalroza.zenora.feature.meditation.MeditationPlaybackSessionStore
import com.dalroza.zenora.feature.meditation.preloadResult
import com.dalroza.zenora.feature.meditation.toPlaybackConfiguration
import com.dalroza.zenora.testing.PlaybackServiceHost
import com.dalroza.zenora.testing.awaitResult
import com.dalroza.zenora.testing.backendUser
import com.dalroza.zenora.testing.signedInSessions
import com.dalroza.zenora.ui.MainDataState
import com.dalroza.zenora.ui.MeditationPlayerContent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Runs background meditation playback from start to finish against the test backend. It arranges a
 * session, preloads its media, registers it in MeditationPlaybackSessionStore and starts the
 * foreground playback service. The test calls host.deliver after each start or UI action and
 * host.advance to let playback time pass. It then checks the notification and its tap intent,
 * reopens the player for the intent's id and confirms the player takes up the running entry.
 * MeditationBackgroundPlaybackState is read at the end to see that a tap pauses playback and
 * freezes the position.
 */
@RunWith(RobolectricTestRunner::class)
class MeditationPlaybackServiceTest {
    @get:Rule
    val composeRule = createComposeRule()

    private val application = ApplicationProvider.getApplicationContext<Application>()
    private val host = PlaybackServiceHost()

    @Test
    fun theSessionPlaysInTheForegroundAndItsNotificationReopensThePlayerWhereItIs() {
        val sessions = signedInSessions("background@example.com")
        val api = MeditationArrangeAPI(sessions.makeAuthenticatedAPIClient())
        // The real arrange call creates one meditation on the backend; later the test checks that
        // the count is still 1.
        val session = awaitResult { api.arrange("Current feeling: sad.", it) }.getOrThrow()
        // The preload returns the subtitles and the music and clip lengths; !! fails the test if
        // preloading gives null.
        val (subtitles, musicMs, clipMs) = runBlocking { preloadResult(session)!! }
        val configuration = session.toPlaybackConfiguration(subtitles, musicMs, clipMs)
        // The entry's id is what links the notification intent to the reopened player.
        val entry = MeditationPlaybackSessionStore.begin(session, configuration)
        MeditationPlaybackService.start(application, session.title, session.subtitle, null, configuration, entry.id, 0L, true)
        host.deliver()
        // Lets 16 s of playback pass, so the reopened player has to pick up partway through
        // instead of at the start.
        host.advance(16_000)

        val service = shadowOf(host.service!!.get())
        val notification = service.lastForegroundNotification
        assertEquals(session.title, notification.extras.getString(Notification.EXTRA_TITLE))
        // savedIntent is the intent wrapped in the notification's PendingIntent; it has to target
        // MainActivity and carry the playback id.
        val openPlayer = shadowOf(notification.contentIntent).savedIntent
        assertEquals("com.dalroza.zenora.MainActivity", openPlayer.component?.className)
        val playbackId = MeditationPlaybackIntents.playbackId(openPlayer)
        assertEquals(entry.id, playbackId)

        // Reopened for that id, the player takes up the running session: no new arrangement, no
        // restart, and the second clip's subtitle shows.
        val resumed = MeditationPlaybackSessionStore.resumable(playbackId)!!
        assertSame(entry, resumed)
        composeRule.setContent {
            val navController = rememberNavController()
            NavHost(navController, startDestination = AppDestination.MeditationPlayer.route) {
                composable(AppDestination.MeditationPlayer.route) {
                    // The player gets the stored session and the playback id, which is how it
                    // finds the running entry instead of arranging a new one.
                    MeditationPlayerContent(
                        mutableStateOf(resumed.session), playbackId, api, mutableStateOf(""), navController, MainDataState(sessions),
                    )
                }
            }
        }
        // Half a second of compose time lets the player attach to the running session and draw its
        // current subtitle.
        composeRule.mainClock.advanceTimeBy(500)
        composeRule.onNodeWithText("You are feeling sad.").assertExists()
        host.deliver()
        assertEquals(1, backendUser("background@example.com").meditations.size)
        // The same service instance and no newly started service show that reopening the player
        // restarted nothing.
        assertSame(service, shadowOf(host.service!!.get()))
        assertNull(shadowOf(application).peekNextStartedService())

        // A tap pauses the sound and holds the position.
        composeRule.onRoot().performTouchInput { click(center) }
        // The pause has to reach the service before the position is read.
        host.deliver()
        val pausedAt = MeditationBackgroundPlaybackState.positionMs
        // Five more seconds pass, yet the position is unchanged and playWhenReady is false, so the
        // pause holds.
        host.advance(5_000)
        assertFalse(MeditationBackgroundPlaybackState.playWhenReady)
        assertEquals(pausedAt, MeditationBackgroundPlaybackState.positionMs)
    }
}
