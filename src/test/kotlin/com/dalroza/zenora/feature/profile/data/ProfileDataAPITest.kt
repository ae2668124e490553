/*
 * Tests ProfileDataAPI both against the test backend and against canned responses. The first test
 * follows one user from having no birth data, which gives no energy profile, through a saved
 * birthday and time to daily readings. It then goes from a refused deep reading to an allowed one
 * once the user is premium. The second test feeds hand-written JSON to show which gaps parsing
 * accepts and which make it fail with MissingResult.
 */
package com.dalroza.zenora.feature.profile.data

import com.dalroza.zenora.core.networking.APIError
import com.dalroza.zenora.core.networking.FrontAPIStatusCode
import com.dalroza.zenora.core.user.UserBirthTime
import com.dalroza.zenora.core.user.UserBirthday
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
class ProfileDataAPITest {
    @Test
    fun statsEnergyAndTheDailyReadingsFollowTheBirthDataAndMembership() {
        val sessions = signedInSessions("energy@example.com")
        val api = ProfileDataAPI(sessions.makeAuthenticatedAPIClient())
        // A freshly signed-in user counts one consecutive login day.
        assertEquals(1, awaitResult { api.stats(it) }.getOrThrow().consecutiveLoginDays)
        // Without a birthday, the profile result is null rather than an error.
        assertNull(awaitResult { api.energyProfile(it) }.getOrThrow())

        // The save's result isn't checked here; the next call's non-null profile depends on it
        // having succeeded.
        awaitResult { sessions.updateCurrentUser(birthday = UserBirthday(1990, 5, 17), birthTime = UserBirthTime(8, 30), completion = it) }
        val energy = awaitResult { api.energyProfile(it) }.getOrThrow()!!
        assertEquals(listOf("wood", "fire", "earth", "metal", "water"), energy.elements.map { it.element })
        // Percentages must sum to 100 within 0.5, which allows for rounding.
        assertEquals(100.0, energy.elements.sumOf { it.percentage }, 0.5)
        assertTrue(energy.coreElement in energy.elements.map { it.element })
        assertTrue(awaitResult { api.todayReading(it) }.getOrThrow()!!.insight.isNotBlank())

        // A non-member's deep reading fails with a FrontBusiness error carrying
        // MembershipRequired; the cast fails the test on any other error type.
        val refused = awaitResult { api.todayDeepReading(it) }.exceptionOrNull() as APIError.FrontBusiness
        assertEquals(FrontAPIStatusCode.MembershipRequired, refused.code)
        // Only the backend flag changes; the same client then gets the reading.
        backendUser("energy@example.com").premium = true
        assertTrue(awaitResult { api.todayDeepReading(it) }.getOrThrow()!!.activities.mind.isNotBlank())
    }

    @Test
    fun energyParsingNeedsACoreElementAndToleratesMissingParts() {
        fun profile(result: String) = awaitResult { ProfileDataAPI(cannedAPIClient("energy/profile" to result)).energyProfile(it) }

        // The core element is trimmed, an element without a percentage parses with NaN, and the
        // non-object entry "x" is dropped.
        val partial = profile("""{"coreElement":" fire ","elements":[{"element":"fire","label":"Fire"},"x"]}""").getOrThrow()!!
        assertEquals("fire", partial.coreElement)
        assertTrue(partial.elements.single().percentage.isNaN())
        // A blank core element, or a body that is an array rather than an object, fails with
        // MissingResult.
        assertSame(APIError.MissingResult, profile("""{"coreElement":"  "}""").exceptionOrNull())
        assertSame(APIError.MissingResult, profile("""["fire"]""").exceptionOrNull())

        val api = ProfileDataAPI(cannedAPIClient("energy/today-deep-reading" to """{"title":"Calm"}"""))
        val deep = awaitResult { api.todayDeepReading(it) }.getOrThrow()!!
        assertEquals("Calm", deep.title)
        // Missing activities default to three empty strings.
        assertEquals(EnergyActivities("", "", ""), deep.activities)
        // With no canned response for today's reading, the result is null, not an error.
        assertNull(awaitResult { api.todayReading(it) }.getOrThrow())
    }
}
