/*
 * Tests DivinationAnalyzeAPI, which turns a typed question into a clarified question and
 * categories through an event stream. Text deltas go to a callback as they arrive. Metadata after
 * a marker sets the categories, and error events or a plain JSON status body end in an APIError.
 * The first test also shows that casts made through DivinationAPI use up the same daily allowance
 * that analysis checks.
 */
package com.dalroza.zenora.feature.divination

import com.dalroza.zenora.core.networking.APIError
import com.dalroza.zenora.core.networking.FrontAPIStatusCode
import com.dalroza.zenora.testing.awaitResult
import com.dalroza.zenora.testing.signedInSessions
import com.dalroza.zenora.testing.withEventStream
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DivinationAnalyzeAPITest {
    @Test
    fun theQuestionStreamsInAndItsCategoryFollowsTheMarker() {
        val sessions = signedInSessions("analyze@example.com")
        // Analysis needs the streaming client, not the ordinary one used for casts.
        val api = DivinationAnalyzeAPI(sessions.makeAuthenticatedStreamingClient())
        val deltas = mutableListOf<String>()

        // The third argument collects each delta as it streams in.
        val analysis = awaitResult { api.analyze("should i quit my job", "Other", { deltas += it }, it) }.getOrThrow()

        assertEquals("Should i quit my job?", analysis.optimizedQuestion)
        assertEquals("career" to "Career", analysis.category to analysis.categoryName)
        assertTrue(deltas.size > 1)
        // The marker and the metadata after it never reach the delta callback.
        assertTrue(deltas.none { "@@META@@" in it || "{" in it })
        // The last delta equals the whole clarified question.
        assertEquals(analysis.optimizedQuestion, deltas.last())

        // Three casts use up the day's divinations; the next analysis ends in an error event.
        val divination = DivinationAPI(sessions.makeAuthenticatedAPIClient())
        // Each cast uses one of the day's three divinations.
        repeat(3) { awaitResult { divination.cast(analysis, SixYaoHexagram(List(6) { SixYaoLineKind.YoungYin }), it) }.getOrThrow() }
        val refused = awaitResult { api.analyze("should i quit my job", "Other", {}, it) }.exceptionOrNull() as APIError.FrontBusiness
        assertEquals(FrontAPIStatusCode.BenefitDailyLimitExceeded, refused.code)
        // The server's message is kept on the error as it was sent.
        assertEquals("You have no divination uses left", refused.serverMessage)
    }

    @Test
    fun streamFaultsFallBackOrFail() {
        // Runs one analysis against a fixed stream body and returns its Result.
        fun analyze(stream: String) = withEventStream(stream) { client ->
            awaitResult { DivinationAnalyzeAPI(client).analyze(" Why? ", "Other", {}, it) }
        }

        // Raw text data is a delta, unreadable metadata gives the fallback categories, and the end
        // of the stream without done still succeeds.
        val fallback = analyze("data: What now\n\nevent: delta\ndata: {\"delta\":\"?@@META@@{broken\"}\n\n").getOrThrow()
        // The untyped data line and the delta before the marker join into the question, while the
        // broken metadata after the marker is ignored.
        assertEquals("What now?", fallback.optimizedQuestion)
        assertEquals(listOf("other", "Other", "other", ""), listOf(fallback.category, fallback.categoryName, fallback.secondaryCategory, fallback.secondaryCategoryName))
        // A stream that ends with done and no deltas gives back the input question unchanged,
        // spaces included.
        assertEquals(" Why? ", analyze("event: done\n\n").getOrThrow().optimizedQuestion)

        val plainError = analyze("event: error\ndata: busy\n\n").exceptionOrNull() as APIError.Business
        // An error event with plain text data becomes a Business error with status -1 and that
        // text as the message.
        assertEquals(-1 to "busy", plainError.status to plainError.serverMessage)
        // A body that is a JSON status line instead of events is reported as a front business
        // error.
        assertTrue(analyze("{\"status\":11290113,\"message\":\"Wait\"}\n").exceptionOrNull() is APIError.FrontBusiness)
    }
}
