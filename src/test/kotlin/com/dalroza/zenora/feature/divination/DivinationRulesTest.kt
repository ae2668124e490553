/*
 * Runs the divination pages inside the app's graph for a signed-in user and checks how they react
 * to an analysis error, an exhausted daily quota, review mode, the review step and a refused
 * casting. Each test builds an AppGraph, seeds its shared `divinationAnalysis` or
 * `divinationInterpretation` values where needed, and sets the content at a route. It then drives
 * the UI with the package's `tap`, `waitForText` and `await` steps, which advance the compose
 * clock and idle the main looper. Quota is spent straight at the backend with `cast`, so the page
 * only learns of it when it loads or sends a request.
 */
package com.dalroza.zenora.feature.divination

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.dalroza.zenora.core.navigation.AppDestination
import com.dalroza.zenora.feature.divination.SixYaoLineKind.YoungYang
import com.dalroza.zenora.testing.AppGraph
import com.dalroza.zenora.testing.backendUser
import com.dalroza.zenora.testing.signedInSessions
import com.dalroza.zenora.testing.withEventStream
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DivinationRulesTest {
    @get:Rule
    val composeRule = createComposeRule()

    /**
     * Three backend casts use up the daily readings ("Readings left: 3" on a fresh day); they
     * bypass the UI, so an open page keeps its older count.
     */
    private fun AppGraph.useUpTheDay() = repeat(3) { cast("Another question?", List(6) { YoungYang }) }

    @Test
    fun anAnalysisErrorEventOffersARetryAndKeepsTheQuestion() {
        val host = AppGraph(signedInSessions("analysis.error@example.com"))
        // Inside this block the analysis request receives an SSE `error` event in place of a
        // result.
        withEventStream("event: error\ndata: {\"status\":11290113,\"message\":\"Busy\"}\n\n") {
            composeRule.setContent { host.Content(AppDestination.DivinationQuestion.route) }
            // The question field is the only node with a set-text action.
            composeRule.onNode(hasSetTextAction()).performTextInput("will it rain")
            composeRule.tap("Cast the hexagram")
            composeRule.waitForText("Couldn't understand the question. Please try again.")
            // The typed question survives the failed analysis, so Retry can send it again.
            assertTrue(composeRule.shows("will it rain"))
        }
        // The setting points at the backend replacement again, so the retry's analysis succeeds.
        // (The same error again may not show: the snackbar keeps a dismissed message hidden.)
        composeRule.tap("Retry")
        composeRule.await { host.route == AppDestination.DivinationReview.route }
        // The analysis keeps the question exactly as typed, in lower case.
        assertEquals("will it rain", host.divinationAnalysis.value!!.originalQuestion)
    }

    @Test
    fun theDailyLimitReachedMidwayShowsItsMessageAndItsButtonLeadsToThePurchase() {
        val host = AppGraph(signedInSessions("daily.limit@example.com"))
        composeRule.setContent { host.Content(AppDestination.DivinationQuestion.route) }
        // Waiting for the loaded count first means the page still believes readings remain when
        // the backend refuses the cast.
        composeRule.waitForText("Readings left: 3")
        host.useUpTheDay()

        composeRule.onNode(hasSetTextAction()).performTextInput("should I move abroad")
        composeRule.tap("Cast the hexagram")
        // The cast is refused by the backend, not by the page.
        composeRule.waitForText("You've used today's readings. Get more to continue.")
        assertTrue(composeRule.shows("Today's readings are used up."))
        composeRule.tap("Come back tomorrow")
        composeRule.await { host.route == AppDestination.StripePurchase.route }
        // The purchase route carries the benefit being bought as its `benefitType` argument.
        assertEquals("DIVINATION", host.navController.currentBackStackEntry!!.arguments!!.getString("benefitType"))
    }

    @Test
    fun withoutPurchasesAnExhaustedQuotaHidesTheButtonsAndTheCardSaysSo() {
        val host = AppGraph(signedInSessions("no.purchases@example.com"), reviewMode = true)
        // The first reading is kept so its interpretation page can be shown later; with the two
        // below, the day's three are spent before the page loads.
        val input = host.cast("Is it wise to wait?", List(6) { YoungYang })
        repeat(2) { host.cast("Another question?", List(6) { YoungYang }) }
        composeRule.setContent { host.Content(AppDestination.DivinationQuestion.route) }

        // Wait until the quota has loaded, not just the placeholder "--", before checking what is
        // hidden.
        composeRule.await { composeRule.shows("Your question") && !composeRule.shows("Readings left: --") }
        assertFalse(composeRule.shows("Cast the hexagram"))
        assertFalse(composeRule.shows("Get more readings"))
        // The question card's own send button still answers, with the limit.
        composeRule.onNode(hasSetTextAction()).performTextInput("should I wait")
        // Matched by content description, since the visible "Cast the hexagram" text is gone.
        composeRule.onNodeWithContentDescription("Cast the hexagram").performClick()
        composeRule.waitForText("You have no uses left.")

        host.divinationInterpretation.value = input
        // Navigation runs on the UI thread; the interpretation page reads the value seeded just
        // above.
        composeRule.runOnUiThread { host.navController.navigate(AppDestination.DivinationInterpretation.route) }
        // The modern judgment of the cast's primary hexagram shows that the page rendered.
        composeRule.waitForText(input.castResult.benHexagram.judgmentModern)
        assertFalse(composeRule.shows("Get a deep reading"))
        assertFalse(composeRule.shows("Deep reading"))
    }

    @Test
    fun theReviewStartsOverOrCarriesTheEditedQuestionToTheCasting() {
        val host = AppGraph(signedInSessions("review@example.com"))
        // The seeded analysis that the review page shows and edits.
        host.divinationAnalysis.value = DivinationQuestionAnalysis("rain", "Will it rain?", "other", "Other", "other", "")
        composeRule.setContent { host.Content(AppDestination.DivinationQuestion.route) }
        composeRule.runOnUiThread { host.navController.navigate(AppDestination.DivinationReview.route) }

        composeRule.tap("Start over")
        composeRule.await { host.route == AppDestination.DivinationQuestion.route }
        composeRule.runOnUiThread { host.navController.navigate(AppDestination.DivinationReview.route) }
        composeRule.tap("Edit the question")
        // The padding spaces check that the confirmed question is trimmed.
        composeRule.onNode(hasSetTextAction()).performTextReplacement("  Will it rain on Sunday?  ")
        composeRule.tap("Confirm")
        composeRule.await { host.route == AppDestination.DivinationCasting.route }
        // "  Will it rain on Sunday?  " is stored as "Will it rain on Sunday?" in
        // `optimizedQuestion`.
        assertEquals("Will it rain on Sunday?", host.divinationAnalysis.value!!.optimizedQuestion)
    }

    @Test
    fun aRefusedCastCanBeRetriedAndLeavingTheCastingAsksFirst() {
        val host = AppGraph(signedInSessions("refused.cast@example.com"))
        host.useUpTheDay()
        host.divinationAnalysis.value = DivinationQuestionAnalysis("job", "Should I change my job?", "career", "Career", "other", "")
        // The casting page opens directly, with the daily quota already spent.
        composeRule.setContent { host.Content(AppDestination.DivinationCasting.route) }

        composeRule.onNodeWithContentDescription("Back").performClick()
        composeRule.waitForText("Leave the casting?")
        composeRule.tap("Cancel")
        assertFalse(composeRule.shows("Leave the casting?"))
        // Cancelling the leave dialog keeps the user on the casting route.
        assertEquals(AppDestination.DivinationCasting.route, host.route)

        composeRule.tap("Take up the shell")
        composeRule.tap("Cast the coins")
        // After the first cast of the coins, only the lower trigram is done; the second cast below
        // completes the hexagram.
        composeRule.waitForText("The lower trigram is cast")
        composeRule.tap("Take up the shell")
        composeRule.tap("Cast the coins")
        composeRule.tap("Interpret")
        composeRule.waitForText("Couldn't record the casting. Please try again.")
        // The refused casting adds no record; the three from `useUpTheDay` remain.
        assertEquals(3, backendUser("refused.cast@example.com").divinations.size)

        // A premium user is no longer held to the daily limit, so the retry is accepted.
        backendUser("refused.cast@example.com").premium = true
        composeRule.tap("Retry")
        composeRule.await { host.route == AppDestination.DivinationInterpretation.route }
        // The new record is listed first, ahead of the three "Another question?" casts.
        assertEquals("Should I change my job?", backendUser("refused.cast@example.com").divinations.first().question)
    }
}
