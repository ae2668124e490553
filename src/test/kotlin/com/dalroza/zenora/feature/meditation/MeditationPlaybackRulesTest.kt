/*
 * Checks two playback rules. PlaybackTimeline counts only running time on an injected clock and
 * never past its length. MeditationPlaybackSessionStore treats an entry as resumable only while
 * the playback service was started for that entry's id and has not completed or stopped. The store
 * and MeditationBackgroundPlaybackState are shared objects, so the order of calls in the second
 * test matters.
 */
package com.dalroza.zenora.feature.meditation

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.dalroza.zenora.core.media.MeditationBackgroundPlaybackState
import com.dalroza.zenora.core.media.MeditationPlaybackConfiguration
import com.dalroza.zenora.core.media.MeditationPlaybackService
import com.dalroza.zenora.core.media.PlaybackTimeline
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MeditationPlaybackRulesTest {
    @Test
    fun theTimelineCountsOnlyRunningTimeWithinItsLength() {
        var now = 1_000L
        // The timeline reads time only from this lambda, so moving `now` moves its clock.
        val timeline = PlaybackTimeline { now }
        timeline.reset(10_000)
        timeline.start()
        now += 3_000
        timeline.pause()
        now += 5_000
        // Started at 1,000 and paused at 4,000: 3,000 ms; the 5,000 ms paused are not counted.
        assertEquals(3_000, timeline.positionMs)

        // A seek while running counts on from the new place; the end holds the position.
        timeline.start()
        now += 1_000
        timeline.seekTo(8_000)
        now += 4_000
        // The seek puts the position at 8,000, then 4,000 more would reach 12,000, which is capped
        // at the length of 10,000.
        assertEquals(10_000, timeline.positionMs)
        timeline.pause()
        timeline.start()
        // At the end, start does not run the timeline again.
        assertFalse(timeline.isRunning)

        timeline.reset(0)
        timeline.start()
        // A zero-length timeline never runs.
        assertFalse(timeline.isRunning)
    }

    @Test
    fun aSessionIsResumableOnlyWhileTheServicePlaysItsEntry() {
        val context = ApplicationProvider.getApplicationContext<Application>()
        val configuration = MeditationPlaybackConfiguration(60_000, null, "https://m.example/bgm.wav", emptyList())
        val session = MeditationArrangedSession("T", "S", 60_000, null, 1, null, null, null, "https://m.example/bgm.wav", emptyList())
        val first = MeditationPlaybackSessionStore.begin(session, configuration)
        // A begun entry is not resumable until the service plays it.
        assertNull(MeditationPlaybackSessionStore.resumable())

        MeditationPlaybackService.start(context, "T", "S", null, configuration, first.id, 0L, true)
        assertSame(first, MeditationPlaybackSessionStore.resumable(first.id))
        assertNull(MeditationPlaybackSessionStore.resumable("another"))
        assertSame(first, MeditationPlaybackSessionStore.forSession(session))
        // Matching is by session, and a different `recordId` is a different session.
        assertNull(MeditationPlaybackSessionStore.forSession(session.copy(recordId = 2)))

        // A newer entry doesn't take over the playback started for the earlier one.
        val second = MeditationPlaybackSessionStore.begin(session, configuration)
        assertNull(MeditationPlaybackSessionStore.resumable(second.id))
        MeditationPlaybackService.start(context, "T", "S", null, configuration, second.id, 0L, true)
        // Once the service is started for the newer id, that entry is the resumable one.
        assertSame(second, MeditationPlaybackSessionStore.resumable())

        MeditationBackgroundPlaybackState.completed = true
        // Completed playback leaves nothing to resume.
        assertNull(MeditationPlaybackSessionStore.resumable())
        MeditationPlaybackService.start(context, "T", "S", null, configuration, second.id, 0L, true)
        MeditationPlaybackService.stop(context)
        // Stopping the service also ends resumability, even after a fresh start.
        assertNull(MeditationPlaybackSessionStore.resumable())
    }
}
