package com.dalroza.zenora.feature.divination

import android.os.Looper
import androidx.compose.ui.test.junit4.ComposeContentTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import com.dalroza.zenora.core.benefits.BenefitAPI
import com.dalroza.zenora.testing.AppGraph
import com.dalroza.zenora.testing.awaitResult
import org.robolectric.Shadows.shadowOf

/** A reading cast at the backend with these lines (bottom first), as the casting page records one. */
internal fun AppGraph.cast(question: String, lines: List<SixYaoLineKind>): DivinationInterpretationInput {
    val asked = DivinationQuestionAnalysis(question, question, "career", "Career", "other", "")
    val hexagram = SixYaoHexagram(lines)
    return DivinationInterpretationInput(asked, hexagram, awaitResult { divinationAPI.cast(asked, hexagram, it) }.getOrThrow())
}

internal val AppGraph.divinationAPI get() = DivinationAPI(sessions.makeAuthenticatedAPIClient())

internal fun AppGraph.remaining(benefit: String) =
    awaitResult { BenefitAPI(sessions.makeAuthenticatedAPIClient()).myBenefits(it) }.getOrThrow().remainingFor(benefit)

/**
 * Waits for [done], moving the compose clock on by 100 ms a check, so the pages' pauses pass
 * quickly, and running the main looper, where the app's requests complete.
 */
internal fun ComposeContentTestRule.await(done: () -> Boolean) = waitUntil(20_000) {
    mainClock.advanceTimeBy(100)
    shadowOf(Looper.getMainLooper()).idle()
    done()
}

internal fun ComposeContentTestRule.waitForText(text: String) = await { shows(text) }

internal fun ComposeContentTestRule.shows(text: String) = onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

internal fun ComposeContentTestRule.tap(text: String) {
    waitForText(text)
    onAllNodesWithText(text).onFirst().performClick()
}
