/*
 * Runs the divination screens through an AppGraph under Compose test, and checks what the test
 * backend records. The flow goes from question to streamed analysis, review, two coin rounds, and
 * interpretation. The other tests seed casts with host.cast and set host.divinationInterpretation
 * before opening a route, to test deep reading, its purchase, and history. Remaining counts are
 * read from host.remaining after each step to show which actions use a credit.
 */
package com.dalroza.zenora.feature.divination

import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.dalroza.zenora.core.navigation.AppDestination
import com.dalroza.zenora.feature.divination.SixYaoLineKind.OldYang
import com.dalroza.zenora.feature.divination.SixYaoLineKind.OldYin
import com.dalroza.zenora.feature.divination.SixYaoLineKind.YoungYang
import com.dalroza.zenora.feature.divination.SixYaoLineKind.YoungYin
import com.dalroza.zenora.testing.AppGraph
import com.dalroza.zenora.testing.awaitResult
import com.dalroza.zenora.testing.backendUser
import com.dalroza.zenora.testing.signedInSessions
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DivinationFlowTest {
    @get:Rule
    val composeRule = createComposeRule()

    @Test
    fun aTypedQuestionIsAnalysedReviewedCastInTwoRoundsAndInterpreted() {
        val host = AppGraph(signedInSessions("flow@example.com"))
        composeRule.setContent { host.Content(AppDestination.DivinationStart.route) }

        composeRule.tap("Begin")
        // Three readings remain for a new account.
        composeRule.waitForText("Readings left: 3")
        // A question of blanks can't be cast.
        composeRule.onNode(hasSetTextAction()).performTextInput("   ")
        // A question of blanks keeps the cast button disabled.
        composeRule.onNodeWithText("Cast the hexagram").assertIsNotEnabled()
        composeRule.onNode(hasSetTextAction()).performTextReplacement("should I change my job")
        // The analysis streams in and is shown on the question page before the review opens.
        composeRule.mainClock.autoAdvance = false
        // The clock was frozen just above so that the streamed question can be seen next to the
        // progress text before the review screen replaces them.
        composeRule.tap("Cast the hexagram")
        composeRule.await { composeRule.shows("Should I change my job?") }
        assertTrue(composeRule.shows("Reading your question…"))
        // Letting the clock run again allows the review screen to open.
        composeRule.mainClock.autoAdvance = true

        composeRule.waitForText("Your question, made clear")
        assertTrue(composeRule.shows("Career"))
        composeRule.tap("Confirm")
        // The first round casts the lower trigram; the second completes the hexagram.
        composeRule.tap("Take up the shell")
        composeRule.tap("Cast the coins")
        composeRule.waitForText("The lower trigram is cast")
        composeRule.tap("Take up the shell")
        composeRule.tap("Cast the coins")
        composeRule.waitForText("Your hexagram is complete")
        composeRule.tap("Interpret")
        composeRule.await { host.route == AppDestination.DivinationInterpretation.route }

        // The backend recorded the six cast lines (top first) and read the hexagrams from them.
        val record = backendUser("flow@example.com").divinations.single()
        val input = host.divinationInterpretation.value!!
        assertEquals("Should I change my job?", record.question)
        // The backend stores line codes top first, so the local lines, held bottom first, are
        // reversed to compare.
        assertEquals(input.localHexagram.linesFromBottom.asReversed().map { it.code }, record.yaoCodes)
        val detail = awaitResult { host.divinationAPI.detail(record.id, it) }.getOrThrow()
        // The reading exists only after the interpretation screen asks for it, so this waits for
        // both.
        composeRule.await { record.reading != null && composeRule.shows(record.reading!!) }
        assertTrue(composeRule.shows(detail.benHexagram.judgmentModern))
        // A changed hexagram comes back only when at least one cast line is changing.
        assertEquals(input.localHexagram.linesFromBottom.any { it.isChanging }, detail.bianHexagram != null)
        detail.bianHexagram?.let { assertTrue(composeRule.shows(it.judgmentModern)) }
        // The cast used one of the three readings.
        assertEquals(2, host.remaining("divination"))
    }

    @Test
    fun aDeepReadingUsesOneOfTheRemainingAndOpensAgainAtNoCost() {
        val host = AppGraph(signedInSessions("deep@example.com"))
        // Premium must be set before the screen loads its counts, which then show 10 deep
        // readings.
        backendUser("deep@example.com").premium = true
        // Seeds a cast with two changing lines and opens its interpretation directly.
        host.divinationInterpretation.value = host.cast("Will the move go well?", listOf(YoungYang, OldYin, YoungYin, YoungYang, OldYang, YoungYin))
        composeRule.setContent { host.Content(AppDestination.DivinationInterpretation.route) }

        composeRule.waitForText("Deep readings left: 10")
        composeRule.tap("Deep reading")
        composeRule.waitForText("Your question")
        assertEquals(AppDestination.DivinationDeepReading.route, host.route)
        // Opening the deep reading used one credit.
        assertEquals(9, host.remaining("divinationDeep"))

        // Popping back must run on the UI thread; after it the button offers to view the reading
        // that already exists.
        composeRule.runOnUiThread { host.navController.popBackStack() }
        composeRule.tap("View the deep reading")
        composeRule.await { host.route == AppDestination.DivinationDeepReading.route }
        // Viewing an existing deep reading doesn't use another credit.
        assertEquals(9, host.remaining("divinationDeep"))
        assertNotNull(backendUser("deep@example.com").divinations.single().deepReading)
    }

    @Test
    fun withNoDeepReadingLeftAndPurchasesOnTheDeepReadingGoesToItsPurchase() {
        val host = AppGraph(signedInSessions("no.deep@example.com"))
        // The account is not premium, so no deep reading is left.
        host.divinationInterpretation.value = host.cast("Should I rest?", List(6) { YoungYin })
        composeRule.setContent { host.Content(AppDestination.DivinationInterpretation.route) }

        composeRule.tap("Get a deep reading")
        composeRule.await { host.route == AppDestination.StripePurchase.route }
        assertEquals("DIVINATION_DEEP", host.navController.currentBackStackEntry!!.arguments!!.getString("benefitType"))
        // Going to the purchase doesn't create a deep reading.
        assertEquals(null, backendUser("no.deep@example.com").divinations.single().deepReading)
    }

    @Test
    fun theHistoryListsPastReadingsAndReopensOne() {
        val host = AppGraph(signedInSessions("history@example.com"))
        // All young lines mean no line changes, so its interpretation has no changed hexagram.
        val first = host.cast("Is now the time to travel?", List(6) { YoungYang })
        // The old yang line changes, so this one has a changed hexagram.
        val second = host.cast("Should I learn to paint?", listOf(OldYang, YoungYin, YoungYin, YoungYang, YoungYin, YoungYang))
        // Only the first cast's reading is asked for before the history opens.
        val reading = awaitResult { host.divinationAPI.reading(first.castResult.recordId, it) }.getOrThrow()
        composeRule.setContent { host.Content(AppDestination.DivinationHistory.route) }

        composeRule.waitForText("Should I learn to paint?")
        composeRule.tap("Is now the time to travel?")
        composeRule.waitForText(reading)
        assertEquals(AppDestination.DivinationInterpretation.route, host.route)
        // Opening from history marks the interpretation's source as History.
        assertEquals(DivinationInterpretationSource.History, host.divinationInterpretation.value!!.source)
        assertFalse(composeRule.shows("Changed hexagram"))

        composeRule.onNodeWithContentDescription("Back").performClick()
        composeRule.await { host.route == AppDestination.DivinationHistory.route }
        composeRule.tap("Should I learn to paint?")
        composeRule.waitForText("Changed hexagram")
        // Its reading was first asked for now, and the backend keeps it.
        composeRule.await { backendUser("history@example.com").divinations.first().reading != null }
        // The interpretation now open is the second cast.
        assertEquals(second.castResult.recordId, host.divinationInterpretation.value!!.castResult.recordId)
    }
}
