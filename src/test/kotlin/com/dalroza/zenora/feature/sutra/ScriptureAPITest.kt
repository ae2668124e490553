/*
 * Tests ScriptureAPI against the test backend's scripture library and against canned responses.
 * The first test walks the browse path in order: enum filters, a filtered list, one scripture's
 * detail, a chapter's passages and a passage detail with its neighbours. It then checks search
 * recall, the daily passage and the latest article. The second test shows requests the client
 * rejects with InvalidRequest: codes holding path characters, a page size of 51 and a blank query.
 * It also shows that the literal strings null and undefined read as no neighbour.
 */
package com.dalroza.zenora.feature.sutra

import com.dalroza.zenora.core.networking.APIError
import com.dalroza.zenora.testing.awaitResult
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
class ScriptureAPITest {
    @Test
    fun theLibraryIsBrowsedFromFiltersToPassages() {
        val api = ScriptureAPI(signedInSessions("sutra@example.com").makeAuthenticatedAPIClient())

        val enums = awaitResult { api.enums(it) }.getOrThrow()
        assertEquals(ScriptureEnumItem("beginner", "Beginner"), enums.difficulty.first())
        // The category value is looked up by its label, so the test doesn't depend on how values
        // are spelled.
        val wisdom = enums.category.first { it.label == "Wisdom" }.value
        // A padded value and an empty entry still yield the single advanced scripture in that
        // category.
        val page = awaitResult { api.list(difficulty = "advanced", categories = listOf(" $wisdom ", ""), completion = it) }.getOrThrow()
        assertEquals(listOf("diamond-sutra"), page.list.map { it.scriptureCode })

        val detail = awaitResult { api.detail("dhammapada", it) }.getOrThrow()
        assertEquals("Beginner", detail.difficultyName)
        val passages = awaitResult { api.chapterPassages("dhammapada", detail.chapters[0], completion = it) }.getOrThrow()
        val first = awaitResult { api.passageDetail(passages.list[0].passageCode, it) }.getOrThrow()
        assertNull(first.prevCode)
        assertEquals(passages.list[1].passageCode, first.nextCode)
        // The first passage has no previous one, points to the second, and reports position 1 of
        // 2.
        assertEquals(1 to 2, first.passageIndex to first.passageTotal)

        // The padded query still recalls exactly one passage.
        val recalled = awaitResult { api.recall(" anger ", it) }.getOrThrow().list.single()
        assertEquals("dhp-1-5" to "The Dhammapada", recalled.passageCode to recalled.scriptureTitle)
        assertTrue(awaitResult { api.daily(it) }.getOrThrow().passageCode.isNotBlank())
        val passageBlock = awaitResult { api.latestArticle(it) }.getOrThrow().blocks.single { it.type == "passage" }
        assertEquals("The Heart Sutra", passageBlock.scriptureTitle)
        // A passage block carries its scripture's title but no text of its own.
        assertNull(passageBlock.text)
    }

    @Test
    fun unsafeCodesAndPagesSendNothingAndNullNavigationReadsAsNone() {
        val api = ScriptureAPI(
            cannedAPIClient(
                "scripture/passage/p1" to """{"passageCode":"p1","prevCode":"null","nextCode":" undefined "}""",
                "scripture/passage/p2" to """{"passageCode":"p2","prevCode":"../p1","nextCode":" p3 "}""",
            ),
        )

        var sent: Result<ScriptureDetail>? = null
        // detail returns null and has already called the completion by the time it returns, so no
        // await is needed.
        assertNull(api.detail("../secret", completion = { sent = it }))
        assertSame(APIError.InvalidRequest, sent!!.exceptionOrNull())
        assertSame(APIError.InvalidRequest, awaitResult { api.chapterPassages("dhammapada", "a/b", completion = it) }.exceptionOrNull())
        assertSame(APIError.InvalidRequest, awaitResult { api.list(pageSize = 51, completion = it) }.exceptionOrNull())
        assertSame(APIError.InvalidRequest, awaitResult { api.recall("  ", it) }.exceptionOrNull())

        val first = awaitResult { api.passageDetail("p1", it) }.getOrThrow()
        // The literal null and a padded undefined both read as no neighbour.
        assertEquals(listOf(null, null), listOf(first.prevCode, first.nextCode))
        // The padded code is accepted and matches the canned p2 response.
        val second = awaitResult { api.passageDetail(" p2 ", it) }.getOrThrow()
        // A previous code containing a path part becomes null, while a padded next code is
        // trimmed.
        assertEquals(listOf(null, "p3"), listOf(second.prevCode, second.nextCode))
        // No canned enums response exists, so enums fails with MissingResult.
        assertSame(APIError.MissingResult, awaitResult { api.enums(it) }.exceptionOrNull())
    }
}
