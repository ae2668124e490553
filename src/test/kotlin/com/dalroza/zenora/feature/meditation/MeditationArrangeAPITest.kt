/*
 * Checks MeditationArrangeAPI in two ways. It runs against the test backend for arranging,
 * feedback and the daily limit, and against canned JSON for how a session is parsed and validated.
 * It also checks how `toPlaybackConfiguration` lays out guidance clips once the real audio lengths
 * are known.
 */
package com.dalroza.zenora.feature.meditation

import com.dalroza.zenora.core.media.SubtitleCue
import com.dalroza.zenora.core.networking.APIError
import com.dalroza.zenora.core.networking.FrontAPIStatusCode
import com.dalroza.zenora.testing.awaitResult
import com.dalroza.zenora.testing.backendUser
import com.dalroza.zenora.testing.cannedAPIClient
import com.dalroza.zenora.testing.signedInSessions
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MeditationArrangeAPITest {
    @Test
    fun aSessionIsArrangedGivenFeedbackAndLimitedPerDay() {
        val api = MeditationArrangeAPI(signedInSessions("meditation@example.com").makeAuthenticatedAPIClient())

        // The backend builds the title from the feeling given in the prompt.
        val session = awaitResult { api.arrange("Current feeling: tired. Reason: WorkPressure", it) }.getOrThrow()
        assertEquals("A practice for feeling tired", session.title)
        assertEquals(4, session.guidanceClips.size)
        assertTrue(session.guidanceClips.all { it.subtitleUrl!!.endsWith(".srt") })
        // Feedback is tied to the arranged session through its `recordId`.
        awaitResult { api.feedback(session.recordId!!, "Restful", it) }.getOrThrow()
        assertEquals("Restful", backendUser("meditation@example.com").meditations.single().feedback)

        // With the first arrangement, these make three for the day; the fourth is refused.
        repeat(2) { awaitResult { api.arrange("", it) }.getOrThrow() }
        // The cast fails the test if the refusal is some other kind of APIError.
        val refused = awaitResult { api.arrange("", it) }.exceptionOrNull() as APIError.FrontBusiness
        assertEquals(FrontAPIStatusCode.BenefitDailyLimitExceeded, refused.code)
    }

    @Test
    fun sessionParsingDropsClipsWithoutAudioAndRefusesBadDurationsOrURLs() {
        // Each call answers `meditation/arrange` with the given JSON instead of the backend.
        fun arrange(result: String) = awaitResult { MeditationArrangeAPI(cannedAPIClient("meditation/arrange" to result)).arrange("", it) }
        // A valid https background-music object, reused by the cases below.
        val bgm = """"bgm":{"url":"https://m.example/bgm.mp3"}"""

        val session = arrange(
            """{"title":"T","durationMs":60000,"recordId":null,$bgm,"guidanceClips":[
                {"startOffsetMs":0,"durationMs":4000,"audioUrl":"https://m.example/a.mp3","subtitleUrl":null},
                {"id":"no-audio","audioUrl":null},{"startOffsetMs":1000,"durationMs":2000,"audioUrl":"http://m.example/b.mp3"}]}""",
        ).getOrThrow()
        assertNull(session.recordId)
        // Ids come from each clip's position in the received list, so the audio-less second clip
        // is dropped and the third becomes clip-2; its http audio URL is accepted.
        assertEquals(listOf("clip-0", "clip-2"), session.guidanceClips.map { it.id })
        assertNull(session.guidanceClips[0].subtitleUrl)

        // A zero duration fails decoding.
        assertTrue(arrange("""{"durationMs":0,$bgm}""").exceptionOrNull() is APIError.ResponseDecodingFailed)
        // Background music without a URL yields the shared MissingResult error, not a decoding
        // failure.
        assertSame(APIError.MissingResult, arrange("""{"durationMs":1000,"bgm":{}}""").exceptionOrNull())
        assertTrue(arrange("""{"durationMs":1000,"bgm":{"url":"ftp://m.example/bgm.mp3"}}""").exceptionOrNull() is APIError.ResponseDecodingFailed)
        // A video URL with an empty host is rejected as well.
        assertTrue(arrange("""{"durationMs":1000,$bgm,"visual":{"videoUrl":"https:///v.mp4"}}""").exceptionOrNull() is APIError.ResponseDecodingFailed)
    }

    @Test
    fun playbackPlacesClipsOneAfterAnotherAtTheirLongestLength() {
        fun clip(id: String, start: Long, duration: Long) = MeditationGuidanceClip(id, start, duration, "https://m.example/$id.mp3", null)
        val session = MeditationArrangedSession(
            "T", "S", 10_000, null, null, "https://m.example/v.mp4", null, null, "https://m.example/bgm.mp3",
            listOf(clip("b", 3_000, 2_000), clip("a", 0, 4_000)),
        )

        // Clip a's audio runs 5,200 ms, longer than its declared 4,000; clip b's runs 1,000,
        // shorter than its 2,000.
        val configuration = session.toPlaybackConfiguration(
            subtitlesByClipID = mapOf("a" to listOf(SubtitleCue(0, 4_500, "Breathe"))),
            guidanceAudioDurationsMs = mapOf("a" to 5_200, "b" to 1_000),
        )

        // Clips are ordered by start, and each starts when the previous one ends: b moves from
        // 3,000 to a's end at 5,200.
        assertEquals(listOf("a" to 0L, "b" to 5_200L), configuration.guidanceClips.map { it.id to it.startOffsetMs })
        // Each clip keeps the longer of its declared and audio length: a max(4,000, 5,200), b
        // max(2,000, 1,000).
        assertEquals(listOf(5_200L, 2_000L), configuration.guidanceClips.map { it.durationMs })
        // The clips end at 7,200, within the session's 10,000, so the length is unchanged.
        assertEquals(10_000L, configuration.durationMs)
        // A session shorter than its clips is lengthened: from 1 ms to 8,200 ms, past b's end at
        // 7,200.
        assertEquals(8_200L, session.copy(durationMs = 1).toPlaybackConfiguration(guidanceAudioDurationsMs = mapOf("a" to 5_200)).durationMs)
        assertEquals("https://m.example/v.mp4", configuration.videoUrl)
    }
}
