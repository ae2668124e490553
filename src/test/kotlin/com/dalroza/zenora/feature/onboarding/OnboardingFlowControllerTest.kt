/*
 * Drives OnboardingFlowController directly, without UI, and checks its state after each call.
 * Answer selection is tested on an unsigned session, because toggling, custom text and the
 * fallback practice text only touch local state. The other tests use a signed-in session against
 * TestBackend and cover several cases: the guards that keep a step in place, a failed finish, a
 * geo search that fails and is retried, and how a picked place is cleared. Pure helpers are
 * checked as well: report completeness, the default birthday and 12-hour time conversion.
 * awaitMain waits for asynchronous callbacks before state is read.
 */
package com.dalroza.zenora.feature.onboarding

import androidx.test.core.app.ApplicationProvider
import com.dalroza.zenora.core.auth.AuthSessionManager
import com.dalroza.zenora.core.user.UserBirthTime
import com.dalroza.zenora.core.user.UserBirthday
import com.dalroza.zenora.feature.profile.data.EnergyElementState
import com.dalroza.zenora.feature.profile.data.EnergyProfile
import com.dalroza.zenora.feature.profile.data.ProfileDataAPI
import com.dalroza.zenora.testing.TestBackend
import com.dalroza.zenora.testing.awaitMain
import com.dalroza.zenora.testing.backendUser
import com.dalroza.zenora.testing.signedInSessions
import java.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class OnboardingFlowControllerTest {
    /**
     * All three APIs share one authenticated client built from the given sessions, and
     * allowsMembershipStep and onFinished pass straight to the controller.
     */
    private fun controller(sessions: AuthSessionManager, allowsMembershipStep: Boolean = true, onFinished: () -> Unit = {}): OnboardingFlowController {
        val client = sessions.makeAuthenticatedAPIClient()
        return OnboardingFlowController(sessions, OnboardingAPI(client), GeoAPI(client), ProfileDataAPI(client), allowsMembershipStep, onFinished)
    }

    /**
     * Builds a bare option whose title is its key, with an empty icon and no subtitle; only the
     * key and allowCustom matter to selection.
     */
    private fun option(key: String, allowCustom: Boolean = false) = OnboardingOption(key, "", key, null, allowCustom)

    @Test
    fun singleAnswersReplaceMultipleAnswersToggleAndOwnWordsChooseTheirOption() {
        val flow = controller(AuthSessionManager.create(ApplicationProvider.getApplicationContext()))
        val single = OnboardingQuestion("goal", OnboardingAnswerMode.Single, "Why?", listOf(option("a"), option("b"), option("own", allowCustom = true)))
        val multiple = OnboardingQuestion("change", OnboardingAnswerMode.Multiple, "What?", listOf(option("x"), option("y")))
        // Nothing chosen: the practice falls back to its fixed text.
        assertEquals("A calm three-minute practice for this moment.", flow.meditationContent())

        // In Single mode, choosing b drops a, and choosing b again leaves it selected rather than
        // clearing the answer.
        flow.toggleOption(single, option("a"))
        flow.toggleOption(single, option("b"))
        flow.toggleOption(single, option("b"))
        // In Multiple mode each tap flips one key, so x, y, x leaves only y.
        flow.toggleOption(multiple, option("x"))
        flow.toggleOption(multiple, option("y"))
        flow.toggleOption(multiple, option("x"))
        // Selections are kept per question key as a set of option keys.
        assertEquals(setOf("b"), flow.state.selections["goal"])
        assertEquals(setOf("y"), flow.state.selections["change"])

        // Typing text selects the question's allowCustom option next to b, even though the
        // question is Single.
        flow.setCustomText(single, "Rest")
        assertEquals(setOf("b", "own"), flow.state.selections["goal"])
        // Whitespace-only text counts as empty and deselects the custom option, while b stays.
        flow.setCustomText(single, "  ")
        assertEquals(setOf("b"), flow.state.selections["goal"])
    }

    @Test
    fun theFlowWaitsForABirthdayAndAPlaceAndFinishesOnlyOnceTheProfileIsComplete() {
        val email = "branches@example.com"
        var finished = false
        // With the membership step off, completing the profile is expected to call onFinished
        // directly; the lambda records that call.
        val flow = controller(signedInSessions(email), allowsMembershipStep = false) { finished = true }

        // No birthday: nothing is saved and the step stays.
        flow.beginAnalysis()
        // The flow starts at Goal and beginAnalysis leaves it there when no birthday is set.
        assertEquals(OnboardingStep.Goal, flow.state.step)
        // No place picked: Continue on the birthplace does nothing.
        flow.showStep(OnboardingStep.BirthLocation)
        flow.continueBirthLocation()
        assertEquals(OnboardingStep.BirthLocation, flow.state.step)

        // Before complete-profile the refreshed user is not complete, so finishing fails.
        flow.finish()
        // finish reports its failure asynchronously, so the test waits on the main thread until a
        // failure appears.
        awaitMain { flow.state.failure != null }
        assertEquals(OnboardingFailure.FinalRefresh, flow.state.failure)
        assertFalse(finished)

        // Without the membership step, completing the profile finishes right away.
        flow.completeProfile()
        awaitMain { finished }
        // After finishing, the step reads PathAnalysis, and the backend marks the profile as
        // completed.
        assertEquals(OnboardingStep.PathAnalysis, flow.state.step)
        assertTrue(backendUser(email).profileCompleted)
    }

    @Test
    fun aFailedSearchIsRetriedAndAPickedPlaceIsDroppedWhenTheQueryChanges() {
        val flow = controller(signedInSessions("places@example.com"))
        flow.setLocationQuery("taipei")
        // The base URL is switched after the controller is built, yet the search fails, so the
        // address is read when the request is made.
        System.setProperty("zenora.apiBaseUrl", "http://127.0.0.1:1")
        try {
            flow.searchLocation()
            awaitMain { !flow.state.geoSearching }
        } finally {
            // Restoring the URL in finally keeps later requests and tests on the real backend even
            // if the wait throws.
            System.setProperty("zenora.apiBaseUrl", TestBackend.backend.baseUrl)
        }
        assertEquals(OnboardingFailure.Geo, flow.state.failure)

        // Retry repeats the failed search with the stored query "taipei", this time against the
        // reachable backend.
        flow.retry()
        awaitMain { !flow.state.geoSearching }
        val taipei = flow.state.geoResults.single()
        // A result without a time zone can't be a birthplace.
        flow.selectLocation(taipei.copy(timezone = null))
        assertNull(flow.state.draft.birthLocation)
        flow.selectLocation(taipei)
        assertEquals("Asia/Taipei", flow.state.draft.birthLocation!!.timezone)
        // The picked item is kept whole next to the draft's birth location, which holds only what
        // can be saved.
        assertEquals(taipei, flow.state.selectedItem)

        // Any change to the query text clears both the picked item and the draft birthplace.
        flow.setLocationQuery("taipei city")
        assertNull(flow.state.draft.birthLocation)
        assertNull(flow.state.selectedItem)
    }

    @Test
    fun aReportNeedsAllFiveElementsWithPercentagesInRange() {
        // Each of the five elements gets 20 percent, so the list sums to 100.
        val five = listOf("wood", "fire", "earth", "metal", "water").map { EnergyElementState(it, it, 20.0) }
        // Upper-case element names and a capitalised primary element still pass, so element names
        // are compared without regard to case.
        assertTrue(EnergyProfile("Wood", five.map { it.copy(element = it.element.uppercase()) }).isCompleteForOnboarding())
        // "moon" is not one of the five elements, so the report is refused.
        assertFalse(EnergyProfile("moon", five).isCompleteForOnboarding())
        assertFalse(EnergyProfile("wood", five.drop(1)).isCompleteForOnboarding())
        // A share above 100 fails the range check, and NaN fails it as well.
        assertFalse(EnergyProfile("wood", five.dropLast(1) + EnergyElementState("water", "water", 100.5)).isCompleteForOnboarding())
        assertFalse(EnergyProfile("wood", five.dropLast(1) + EnergyElementState("water", "water", Double.NaN)).isCompleteForOnboarding())
    }

    @Test
    fun birthInputDefaultsAndTwelveHourTimes() {
        // Eighteen years before 29 February 2024 lands on 2006, which has no 29 February, so the
        // default birthday clamps to the 28th.
        assertEquals(UserBirthday(2006, 2, 28), defaultOnboardingBirthday(LocalDate.of(2024, 2, 29)))
        // 12 AM maps to hour 0, 12 PM stays 12, and 3 PM adds 12 to give 15.
        assertEquals(UserBirthTime(0, 5), onboardingBirthTimeFrom12Hour(12, 5, isPm = false))
        assertEquals(UserBirthTime(12, 0), onboardingBirthTimeFrom12Hour(12, 0, isPm = true))
        assertEquals(UserBirthTime(15, 30), onboardingBirthTimeFrom12Hour(3, 30, isPm = true))
        // Hours outside 1 to 12 are rejected with an exception.
        assertTrue(runCatching { onboardingBirthTimeFrom12Hour(13, 0, isPm = false) }.isFailure)
    }
}
