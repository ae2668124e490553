package com.dalroza.zenora.feature.divination

import android.os.Looper
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.junit4.ComposeContentTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.dalroza.zenora.core.benefits.BenefitAPI
import com.dalroza.zenora.core.navigation.AppDestination
import com.dalroza.zenora.testing.awaitResult
import com.dalroza.zenora.testing.signedInSessions
import com.dalroza.zenora.ui.DivinationCastingContent
import com.dalroza.zenora.ui.DivinationDeepReadingContent
import com.dalroza.zenora.ui.DivinationHistoryContent
import com.dalroza.zenora.ui.DivinationInterpretationContent
import com.dalroza.zenora.ui.DivinationQuestionContent
import com.dalroza.zenora.ui.DivinationReviewContent
import com.dalroza.zenora.ui.DivinationStartContent
import com.dalroza.zenora.ui.MainDataState
import org.robolectric.Shadows.shadowOf

/**
 * The divination routes composed as the app's graph registers them, over the app's API classes for
 * a user signed in at the backend replacement; the main and purchase routes are empty.
 */
internal class DivinationHost(email: String, private val commerceEnabled: Boolean = false) {
    val sessions = signedInSessions(email)
    val divinationAPI = DivinationAPI(sessions.makeAuthenticatedAPIClient())
    val benefitAPI = BenefitAPI(sessions.makeAuthenticatedAPIClient())
    val analysis = mutableStateOf<DivinationQuestionAnalysis?>(null)
    val interpretation = mutableStateOf<DivinationInterpretationInput?>(null)
    private val deepReading = mutableStateOf<DivinationDeepReading?>(null)
    private val dataState = MainDataState(sessions)
    lateinit var navController: NavHostController

    val route: String? get() = navController.currentBackStackEntry?.destination?.route

    /** A reading cast at the backend with these lines (bottom first), as the casting page records one. */
    fun cast(question: String, lines: List<SixYaoLineKind>): DivinationInterpretationInput {
        val asked = DivinationQuestionAnalysis(question, question, "career", "Career", "other", "")
        val hexagram = SixYaoHexagram(lines)
        return DivinationInterpretationInput(asked, hexagram, awaitResult { divinationAPI.cast(asked, hexagram, it) }.getOrThrow())
    }

    @Composable
    fun Content(start: String) {
        navController = rememberNavController()
        NavHost(navController, startDestination = AppDestination.Main.route) {
            composable(AppDestination.Main.route) {}
            composable(AppDestination.StripePurchase.route) {}
            composable(AppDestination.DivinationStart.route) { DivinationStartContent(navController) }
            composable(AppDestination.DivinationQuestion.route) {
                DivinationQuestionContent(
                    DivinationAnalyzeAPI(sessions.makeAuthenticatedStreamingClient()), benefitAPI, commerceEnabled, navController, analysis,
                )
            }
            composable(AppDestination.DivinationReview.route) { DivinationReviewContent(analysis, navController) }
            composable(AppDestination.DivinationCasting.route) {
                DivinationCastingContent(analysis, divinationAPI, navController, dataState, interpretation)
            }
            composable(AppDestination.DivinationInterpretation.route) {
                DivinationInterpretationContent(interpretation, divinationAPI, benefitAPI, commerceEnabled, navController, dataState, deepReading)
            }
            composable(AppDestination.DivinationDeepReading.route) { DivinationDeepReadingContent(interpretation, deepReading, navController) }
            composable(AppDestination.DivinationHistory.route) { DivinationHistoryContent(divinationAPI, navController, interpretation) }
        }
        if (start != AppDestination.Main.route) {
            LaunchedEffect(Unit) { navController.navigate(start) }
        }
    }
}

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
