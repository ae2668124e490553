/*
 * Tests DivinationAPI in two ways: a signed-in test backend for the whole cast, reading, history
 * and deep-reading sequence, and canned JSON bodies for parsing fallbacks. In the first test the
 * calls depend on each other through the cast's recordId, and deep reading is refused until the
 * backend user is made premium. The canned tests show which fields fall back to defaults and which
 * missing ones turn the whole result into MissingResult.
 */
package com.dalroza.zenora.feature.divination

import com.dalroza.zenora.core.networking.APIError
import com.dalroza.zenora.core.networking.FrontAPIStatusCode
import com.dalroza.zenora.feature.divination.SixYaoLineKind.OldYin
import com.dalroza.zenora.feature.divination.SixYaoLineKind.YoungYang
import com.dalroza.zenora.feature.divination.SixYaoLineKind.YoungYin
import com.dalroza.zenora.testing.awaitResult
import com.dalroza.zenora.testing.backendUser
import com.dalroza.zenora.testing.cannedAPIClient
import com.dalroza.zenora.testing.signedInSessions
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DivinationAPITest {
    /**
     * Shared question analysis passed to every cast; its question is what history and the reading
     * quote back.
     */
    private val analysis = DivinationQuestionAnalysis("job?", "Should I change my job?", "career", "Career", "other", "")

    @Test
    fun aCastIsReadRecordedAndDeepReadForMembers() {
        val api = DivinationAPI(signedInSessions("iching@example.com").makeAuthenticatedAPIClient())
        // The top line is the changing one.
        val hexagram = SixYaoHexagram(listOf(YoungYang, YoungYang, YoungYin, YoungYang, YoungYang, OldYin))

        // The cast returns the primary hexagram and, since one line changes, a changed hexagram
        // built from the same lines.
        val cast = awaitResult { api.cast(analysis, hexagram, it) }.getOrThrow()
        assertEquals(hexagram.binaryCode, cast.benHexagram.binaryCode)
        assertEquals(hexagram.changedBinaryCode, cast.bianHexagram!!.binaryCode)
        assertTrue(cast.benHexagram.judgmentZhHant.isNotBlank())
        val reading = awaitResult { api.reading(cast.recordId, it) }.getOrThrow()
        // The simple reading opens by quoting the question in curly quotes.
        assertTrue(reading.startsWith("On \u201cShould I change my job?\u201d"))

        // Page 1 holds the single cast just made.
        val page = awaitResult { api.history(pageNum = 1, completion = it) }.getOrThrow()
        assertEquals(listOf(cast.recordId to "Should I change my job?"), page.items.map { it.recordId to it.question })
        assertEquals("en-US", page.items[0].language)
        val detail = awaitResult { api.detail(cast.recordId, it) }.getOrThrow()
        assertEquals(reading, detail.simpleReading)
        assertFalse(detail.deepReadingDone)

        // Without premium the backend refuses the deep reading for lack of quota.
        val refused = awaitResult { api.deepReading(cast.recordId, it) }.exceptionOrNull() as APIError.FrontBusiness
        assertEquals(FrontAPIStatusCode.BenefitQuotaExceeded, refused.code)
        backendUser("iching@example.com").premium = true
        val deep = awaitResult { api.deepReading(cast.recordId, it) }.getOrThrow()
        // The changing line is the sixth, listed last, so it is both the only moving line and the
        // core line.
        assertEquals(listOf(6), deep.movingLines)
        assertEquals(6, deep.coreLine)
        assertEquals(2, deep.actionPlan.size)
        // The record is now marked as deep-read.
        assertTrue(awaitResult { api.detail(cast.recordId, it) }.getOrThrow().deepReadingDone)
    }

    @Test
    fun recordsParseWithFallbacksAndNeedTheirIdAndHexagram() {
        val hexagram = """{"binaryCode":"111111","kingWenId":1,"name":"Qian","judgment":"Plain","judgmentEn":"Creative"}"""
        // The cast body has recordId 0, and the detail body has no recordId at all.
        val api = DivinationAPI(
            cannedAPIClient(
                "divination/cast" to """{"recordId":0,"benHexagram":$hexagram}""",
                "divination/detail" to """{"benHexagram":$hexagram,"bianHexagram":null,"simpleReading":"  "}""",
                "divination/history" to """{"list":[{"recordId":3,"question":" ","createdAt":"2025-01-02"},{"recordId":0},"x"]}""",
            ),
        )

        // A recordId of 0 counts as missing, so the cast fails with MissingResult.
        assertSame(APIError.MissingResult, awaitResult { api.cast(analysis, SixYaoHexagram(List(6) { YoungYang }), it) }.exceptionOrNull())
        val detail = awaitResult { api.detail(42, it) }.getOrThrow()
        // With no recordId in the body, the detail takes the id it was asked for.
        assertEquals(42, detail.recordId)
        // The plain judgment field fills judgmentZhHant; a missing modern judgment becomes an
        // empty string.
        assertEquals("Plain", detail.benHexagram.judgmentZhHant)
        assertEquals("", detail.benHexagram.judgmentModern)
        assertNull(detail.bianHexagram)
        // A blank simple reading becomes null.
        assertNull(detail.simpleReading)
        val page = awaitResult { api.history(pageNum = 2, completion = it) }.getOrThrow()
        // The blank question becomes null, while the entry with recordId 0 and the non-object "x"
        // are dropped.
        assertEquals(listOf(DivinationHistoryItem(3, null, null, "2025-01-02")), page.items)
        // With no total in the body, totalPages comes out as 2, the same as the page asked for.
        assertEquals(2, page.totalPages)

        // A detail with no primary hexagram can't be built, so it fails even though it has an id.
        val noBen = DivinationAPI(cannedAPIClient("divination/detail" to """{"recordId":5}"""))
        assertSame(APIError.MissingResult, awaitResult { noBen.detail(5, it) }.exceptionOrNull())
    }

    @Test
    fun deepReadingFieldsAreOptionalAndSkipBlankOrMalformedEntries() {
        // The deep-reading body has a blank question, a null core line, a non-number moving line,
        // a blank advantage, a non-object risk and no action plan.
        val api = DivinationAPI(
            cannedAPIClient(
                "divination/deep-reading" to """{"question":" ","coreLine":null,"movingLines":[1,"x",4],
                    "advantages":["Calm"," "],"risks":[{"risk":"Rushing"},"x"],"coreLineAnalysis":{"lineName":"Nine"}}""",
            ),
        )

        val deep = awaitResult { api.deepReading(7, it) }.getOrThrow()

        assertNull(deep.question)
        assertNull(deep.coreLine)
        // The non-number moving line "x" becomes 0 rather than being dropped, which keeps the
        // list's positions.
        assertEquals(listOf(1, 0, 4), deep.movingLines)
        // Blank entries are dropped from string lists.
        assertEquals(listOf("Calm"), deep.advantages)
        // A risk object keeps its text, with its other fields null; the non-object entry is
        // skipped.
        assertEquals(listOf(DivinationRiskAnalysis("Rushing", null, null, null)), deep.risks)
        assertEquals("Nine", deep.coreLineAnalysis!!.lineName)
        // A missing action plan comes back as an empty list.
        assertEquals(emptyList<DivinationActionPlanItem>(), deep.actionPlan)
    }
}
