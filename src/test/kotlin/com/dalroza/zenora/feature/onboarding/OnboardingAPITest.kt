/*
 * Exercises OnboardingAPI and GeoAPI in two ways: through a signed-in session against the backend
 * that TestBackend serves, and through cannedAPIClient bodies or hand-built JSON. The first two
 * tests run the real request chain: fetch the questionnaire, submit answers, complete the profile,
 * then read the stored user back or refresh the session. The last two check parsing rules
 * directly. These rules cover text normalisation, the two-question minimum, label and time-zone
 * fallbacks, and which places can become a birth location. awaitResult turns each callback call
 * into a Result, so getOrThrow fails the test on any error.
 */
package com.dalroza.zenora.feature.onboarding

import com.dalroza.zenora.core.networking.APIError
import com.dalroza.zenora.testing.awaitResult
import com.dalroza.zenora.testing.backendUser
import com.dalroza.zenora.testing.cannedAPIClient
import com.dalroza.zenora.testing.signedInSessions
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class OnboardingAPITest {
    @Test
    fun theQuestionnaireIsAnsweredAndTheProfileCompleted() {
        val sessions = signedInSessions("onboarding@example.com")
        val api = OnboardingAPI(sessions.makeAuthenticatedAPIClient())

        val questions = awaitResult { api.questionnaire(it) }.getOrThrow()
        assertEquals(OnboardingAnswerMode.Single, questions[0].mode)
        assertEquals(OnboardingAnswerMode.Multiple, questions[1].mode)
        // The custom option is found by its allowCustom flag, not by key or position, so the test
        // follows whatever the questionnaire marks as writable.
        val custom = questions[0].options.first { it.allowCustom }
        // The second question is answered with no options on purpose; the backend still stores an
        // entry for it with an empty options array.
        val answers = listOf(
            OnboardingAnswer(questions[0].key, listOf(OnboardingAnswerOption(custom.key, "Be kinder"))),
            OnboardingAnswer(questions[1].key, emptyList()),
        )
        // Answers go out before completeProfile, and the session is refreshed only afterwards,
        // because the cached user would not yet show profileCompleted.
        awaitResult { api.submitAnswers(answers, it) }.getOrThrow()
        awaitResult { api.completeProfile(it) }.getOrThrow()

        val stored = backendUser("onboarding@example.com")
        // Stored answers keep the submitted order, so index 0 is the first question and its single
        // option carries the custom text.
        assertEquals("Be kinder", stored.answers.getJSONObject(0).getJSONArray("options").getJSONObject(0).getString("customText"))
        assertEquals(0, stored.answers.getJSONObject(1).getJSONArray("options").length())
        assertTrue(awaitResult { sessions.refreshCurrentUser(it) }.getOrThrow().profileCompleted)
    }

    @Test
    fun geoSearchFindsAPlaceThatCanBeABirthLocation() {
        val api = GeoAPI(signedInSessions("geo@example.com").makeAuthenticatedAPIClient())

        // The query is padded with spaces, and single() fails the test unless exactly one item
        // comes back.
        val items = awaitResult { api.search("  taipei ", it) }.getOrThrow()

        // birthLocation() yields null for unusable items, so the double-bang asserts that this
        // result can be saved as a birthplace.
        val location = items.single().birthLocation()!!
        // The place joins the item's name and its region with a middle dot.
        assertEquals("Taipei · Taipei, Taiwan", location.place)
        assertEquals("Asia/Taipei", location.timezone)
    }

    @Test
    fun questionnaireParsingNormalisesNullTextAndNeedsTwoQuestions() {
        // Both options probe normalisation: a JSON null icon and the literal text "null" as
        // subtitle on the first, and padded icon and subtitle on the second.
        val question = """{"questionKey":"goal","answerMode":1,"title":"Why?","options":[
            {"optionKey":"a","icon":null,"title":"A","subtitle":"null"},{"optionKey":"b","icon":" * ","title":"B","subtitle":" Calm "}]}"""
        val two = OnboardingAPI(cannedAPIClient("onboarding/questionnaire" to """{"questions":[$question,$question]}"""))
        val options = awaitResult { two.questionnaire(it) }.getOrThrow()[0].options
        // The null icon becomes an empty string, and the padded icon is trimmed to its single
        // character.
        assertEquals(listOf("", "*"), options.map { it.icon })
        // The text "null" is read as no subtitle, and " Calm " is trimmed.
        assertEquals(listOf(null, "Calm"), options.map { it.subtitle })

        // The second array entry is a plain string, not an object, so only one usable question
        // remains and parsing fails instead of returning a shorter list.
        val one = OnboardingAPI(cannedAPIClient("onboarding/questionnaire" to """{"questions":[$question,"not a question"]}"""))
        assertSame(APIError.MissingResult, awaitResult { one.questionnaire(it) }.exceptionOrNull())
        // With no canned route at all, the call ends in the same MissingResult instance.
        val none = OnboardingAPI(cannedAPIClient())
        assertSame(APIError.MissingResult, awaitResult { none.questionnaire(it) }.exceptionOrNull())
    }

    @Test
    fun geoResultsParsingFallsBackBetweenLabelsAndRejectsUnusablePlaces() {
        // Each record tests one rule. Lyon has no name, so its address serves as the name, and its
        // time zone is taken from the first non-blank of the three zone keys. Nowhere has a zone
        // that is not a real identifier. North has a latitude above 90. The last record has no
        // usable label at all.
        val items = parseGeoSearchItems(
            JSONObject().put(
                "records",
                JSONArray("""[
                    {"address":"Lyon","latitude":45.76,"longitude":4.83,"timeZoneIdentifier":null,"timezone":" ","timeZone":"Europe/Paris"},
                    {"name":"Nowhere","latitude":45.0,"longitude":4.0,"timezone":"Mars/Olympus"},
                    {"name":"North","address":"Pole","latitude":91.0,"longitude":0.0,"timezone":"UTC"},
                    {"name":" ","address":""}]""",
                ),
            ),
        )

        // The label-less record is dropped from the list, while the bad-zone and out-of-range
        // places are kept as items.
        assertEquals(listOf("Lyon", "Nowhere", "North"), items.map { it.name })
        assertEquals("Lyon", items[0].birthLocation()!!.place)
        assertEquals("Europe/Paris", items[0].birthLocation()!!.timezone)
        // A kept item can still refuse to become a birth location, here for the unknown zone and,
        // next, for the latitude.
        assertNull(items[1].birthLocation())
        assertNull(items[2].birthLocation())
        // A body without a records array throws MissingResult rather than yielding an empty list.
        assertTrue(runCatching { parseGeoSearchItems(JSONObject().put("places", JSONArray())) }.exceptionOrNull() === APIError.MissingResult)
    }
}
