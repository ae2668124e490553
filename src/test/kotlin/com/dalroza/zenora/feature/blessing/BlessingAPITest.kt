/*
 * Checks BlessingAPI in two ways: against a signed-in test backend, and against canned JSON
 * bodies. The first test makes its calls in order on one account, so the history order and the
 * final quota refusal both depend on the matches made before them. The second test feeds partial
 * and malformed payloads to pin down which fields may be missing and what they fall back to.
 */
package com.dalroza.zenora.feature.blessing

import com.dalroza.zenora.core.networking.APIError
import com.dalroza.zenora.core.networking.FrontAPIStatusCode
import com.dalroza.zenora.testing.awaitResult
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
class BlessingAPITest {
    @Test
    fun wishesAreMatchedRecordedAndLimited() {
        val api = BlessingAPI(signedInSessions("blessing@example.com").makeAuthenticatedAPIClient())

        // Takes the first template of the first group; it is used both to match and to check what
        // history records.
        val template = awaitResult { api.templates(it) }.getOrThrow().first().templates.first()
        // The wish text passed with a template code is not what gets recorded: history[1] later
        // holds the template's content, and the match gives the template's bodhisattva.
        val fromTemplate = awaitResult { api.match("ignored", template.templateCode, it) }.getOrThrow()
        assertEquals(template.bodhisattvaCode to template.name, fromTemplate.bodhisattvaCode to fromTemplate.name)
        // A template code of spaces counts as no template, so the wish text decides the match,
        // here Manjushri.
        val fromWish = awaitResult { api.match("  I hope my exam goes well ", "  ", it) }.getOrThrow()
        assertEquals("manjushri", fromWish.bodhisattvaCode)
        assertTrue(fromWish.sanskritExplain.contains("I hope my exam goes well"))

        val history = awaitResult { api.history(it) }.getOrThrow()
        // History is newest first, so the wish-based match made second comes before the template
        // match.
        assertEquals(listOf(fromWish.name, fromTemplate.name), history.map { it.name })
        assertEquals(template.content, history[1].wishContent)
        assertFalse(history[0].isVowed)
        // A code padded with spaces still finds the bodhisattva that was matched.
        val detail = awaitResult { api.detail(" manjushri ", it) }.getOrThrow()
        assertEquals(fromWish.name, detail.name)
        assertTrue(detail.introduce.isNotBlank())

        // This third match on the account still succeeds; the fourth is refused, so the account
        // allows three.
        awaitResult { api.match("peace", null, it) }.getOrThrow()
        val refused = awaitResult { api.match("peace", null, it) }.exceptionOrNull() as APIError.FrontBusiness
        assertEquals(FrontAPIStatusCode.BenefitQuotaExceeded, refused.code)
    }

    @Test
    fun onlyTheAvatarMayBeAbsentAndListsMustBeArrays() {
        // Each canned body answers the endpoint path it is paired with; the bodies leave out or
        // null fields on purpose.
        val api = BlessingAPI(
            cannedAPIClient(
                "blessing/match" to """{"bodhisattvaCode":"guanyin","avatarUrl":null,"name":"Guanyin"}""",
                "blessing/detail" to """{"name":"Guanyin","avatarUrl":"  "}""",
                "blessing/history" to """[{"bodhisattvaCode":"guanyin","lang":null},"x"]""",
                "blessing/template/list" to """{"list":[]}""",
            ),
        )

        val match = awaitResult { api.match("peace", null, it) }.getOrThrow()
        assertNull(match.avatarUrl)
        // A missing sanskritBlessing comes back as an empty string, not null.
        assertEquals("", match.sanskritBlessing)
        // An avatar URL of spaces is treated the same as a null one.
        assertNull(awaitResult { api.detail("guanyin", it) }.getOrThrow().avatarUrl)
        // The non-object entry "x" is dropped, leaving one item; its missing id becomes 0 and its
        // null lang stays null.
        val item = awaitResult { api.history(it) }.getOrThrow().single()
        assertEquals(0L to null, item.id to item.lang)
        // The template list body is an object rather than an array, and this is reported as
        // MissingResult.
        assertSame(APIError.MissingResult, awaitResult { api.templates(it) }.exceptionOrNull())
    }
}
