/*
 * Exercises ZenMasterChatAPI both end to end and with canned responses. chat streams text,
 * recommendation and done events to a callback while returning the full reply. history returns the
 * stored messages, and report files a report against an assistant message. Streamed replies carry
 * an @@META@@ marker followed by JSON, which must never reach the caller's text. The canned tests
 * split that marker across chunks, end a stream with no reply, and send an error event.
 */
package com.dalroza.zenora.feature.zenmaster

import androidx.test.core.app.ApplicationProvider
import com.dalroza.zenora.core.auth.AuthSessionManager
import com.dalroza.zenora.core.networking.APIError
import com.dalroza.zenora.core.networking.FrontAPIStatusCode
import com.dalroza.zenora.testing.awaitResult
import com.dalroza.zenora.testing.backendUser
import com.dalroza.zenora.testing.cannedAPIClient
import com.dalroza.zenora.testing.signedInSessions
import com.dalroza.zenora.testing.withEventStream
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ZenMasterChatAPITest {
    @Test
    fun aReplyStreamsWithItsRecommendationAndCanBeReported() {
        val sessions = signedInSessions("zen@example.com")
        val api = ZenMasterChatAPI(sessions.makeAuthenticatedAPIClient(), sessions.makeAuthenticatedStreamingClient())
        val events = mutableListOf<ZenMasterStreamEvent>()

        // The reply arrives in the result, while the callback collects events as they stream.
        val reply = awaitResult { api.chat("I feel anxious and tired", { events += it }, it) }.getOrThrow()

        val texts = events.filterIsInstance<ZenMasterStreamEvent.Text>().map { it.value }
        // The reply streams in several text chunks, none carrying any part of the marker, and the
        // returned reply holds their text without the metadata.
        assertTrue(texts.size > 1 && texts.none { "@@" in it })
        assertTrue(reply.startsWith(texts.first()) && !reply.contains("@@META@@"))
        val recommendation = events.filterIsInstance<ZenMasterStreamEvent.Recommendation>().single().value
        assertEquals(ZenMasterRecommendationCategory.Meditation to "A calming meditation", recommendation.category to recommendation.title)
        // Done is the last event delivered.
        assertSame(ZenMasterStreamEvent.Done, events.last())

        val history = awaitResult { api.history(it) }.getOrThrow()
        assertEquals(listOf(ZenMasterMessageRole.User, ZenMasterMessageRole.Assistant), history.map { it.role })
        // The stored assistant message holds the same text and recommendation the stream produced,
        // and only that message carries a report message id.
        assertEquals(reply to recommendation, history[1].content to history[1].recommendation)
        assertNull(history[0].reportMessageId)
        // create trims the remark, so the backend stores it without the surrounding spaces.
        val report = ZenMasterReportCommand.create(history[1].reportMessageId!!, ZenMasterReportReason.Irrelevant, "  off topic ")
        awaitResult { api.report(report, it) }.getOrThrow()
        assertEquals("off topic", backendUser("zen@example.com").reports.single().getString("remark"))

        // Reporting the user's own message fails with ZenMasterReportTargetInvalid, and a
        // 2001-character message fails with MessageTooLong.
        val wrongTarget = awaitResult { api.report(ZenMasterReportCommand.create(history[0].id, ZenMasterReportReason.Other, ""), it) }
        assertEquals(FrontAPIStatusCode.ZenMasterReportTargetInvalid, (wrongTarget.exceptionOrNull() as APIError.FrontBusiness).code)
        val tooLong = awaitResult { api.chat("a".repeat(2001), {}, it) }.exceptionOrNull() as APIError.FrontBusiness
        assertEquals(FrontAPIStatusCode.MessageTooLong, tooLong.code)
    }

    @Test
    fun aPartialMarkerStaysHiddenAndStreamsWithoutAReplyFail() {
        // The marker is split between the two deltas, as Be still@@ME and TA@@ followed by JSON
        // with an unknown category.
        val chunks = "data: {\"delta\":\"Be still@@ME\"}\n\ndata: {\"delta\":\"TA@@{\\\"category\\\":\\\"tea\\\"}\"}\n\n"
        withEventStream(chunks) { client ->
            val events = mutableListOf<ZenMasterStreamEvent>()
            // No done event: the stream's end completes the reply; an unknown category recommends nothing.
            assertEquals("Be still", awaitResult { ZenMasterChatAPI(cannedAPIClient(), client).chat("Hi", { events += it }, it) }.getOrThrow())
            assertEquals(listOf(ZenMasterStreamEvent.Text("Be still")), events)
        }
        // An empty stream yields no reply, which fails with MissingResult.
        withEventStream("") { client ->
            assertSame(APIError.MissingResult, awaitResult { ZenMasterChatAPI(cannedAPIClient(), client).chat("Hi", {}, it) }.exceptionOrNull())
        }
        // An error event fails with APIError.Business carrying status -1 and an empty server
        // message, so the event's data text is not passed on.
        withEventStream("event: error\ndata: overloaded\n\n") { client ->
            val error = awaitResult { ZenMasterChatAPI(cannedAPIClient(), client).chat("Hi", {}, it) }.exceptionOrNull() as APIError.Business
            assertEquals(-1 to "", error.status to error.serverMessage)
        }
    }

    @Test
    fun historyKeepsKnownRolesWithTextInIdOrder() {
        // The streaming client comes from a fresh session manager, since history uses only the
        // canned API client.
        val streaming = AuthSessionManager.create(ApplicationProvider.getApplicationContext()).makeAuthenticatedStreamingClient()
        // The ids arrive out of order, and the input also holds a role 3 message, a blank content,
        // and message 9 with metadata naming an unknown category.
        val history = """[{"id":9,"msgRole":2,"content":"Breathe.@@META@@{\"category\":\"tea\"}"},
            {"id":4,"msgRole":1,"content":"Hi"},{"id":5,"msgRole":3,"content":"system"},{"id":6,"msgRole":2,"content":" "}]"""

        val messages = awaitResult { ZenMasterChatAPI(cannedAPIClient("zen-master/history" to history), streaming).history(it) }.getOrThrow()

        // Only ids 4 and 9 survive, in ascending order; message 9 has the marker and its JSON
        // stripped, no recommendation, and its own id as report id.
        assertEquals(listOf(4L, 9L), messages.map { it.id })
        assertEquals(ZenMasterMessage(9, ZenMasterMessageRole.Assistant, "Breathe.", null, 9), messages[1])
        // An object in place of an array yields an empty history rather than an error.
        assertTrue(awaitResult { ZenMasterChatAPI(cannedAPIClient("zen-master/history" to "{}"), streaming).history(it) }.getOrThrow().isEmpty())
    }
}
