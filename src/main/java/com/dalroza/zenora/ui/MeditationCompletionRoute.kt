/*
 * Decides what the meditation completion route shows. With no session in the shared state, it
 * sends the user back once. With a session, it shows the completion screen wired to navigation
 * callbacks. A recommendation tap is logged to analytics with its lowercased type and then routed
 * by that type. Review mode hides sutra recommendations and also ignores a sutra tap. Opening
 * blessing input first clears the selected template.
 */
package com.dalroza.zenora.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController
import com.dalroza.zenora.core.navigation.AppDestination
import com.dalroza.zenora.core.recommendations.SceneRecommendAPI
import com.dalroza.zenora.feature.blessing.BlessingTemplateItem
import com.dalroza.zenora.feature.meditation.MeditationArrangeAPI
import com.dalroza.zenora.feature.meditation.MeditationArrangedSession
import com.dalroza.zenora.feature.meditation.MeditationCompletionScreen

@Composable
internal fun MeditationCompletionContent(
    reviewMode: Boolean,
    meditationAPI: MeditationArrangeAPI,
    recommendAPI: SceneRecommendAPI,
    meditationSessionState: MutableState<MeditationArrangedSession?>,
    navController: NavHostController,
    selectMainTab: (Int) -> Unit,
    selectedBlessingTemplateState: MutableState<BlessingTemplateItem?>
) {
        // Read on every recomposition, so setting the state to null elsewhere switches this route
        // to the leaving branch.
        val session = meditationSessionState.value
        if (session == null) {
            // No finished session to show: leave the screen.
            // The Unit key launches the return effect once while this branch stays composed, not
            // again on each recomposition.
            LaunchedEffect(Unit) { PopToMainOnCompletion(navController)(this) }
        } else {
            // allowsSutraRecommendations and the sutra branch below both use !reviewMode, so in
            // review mode a sutra tap that still reaches onRecommendation does nothing.
            MeditationCompletionScreen(
                session = session,
                feedbackAPI = meditationAPI,
                recommendAPI = recommendAPI,
                onHome = NavigateToMain(navController),
                onAgain = ResetMeditationSession(
                    navController,
                    meditationSessionState
                ),
                onRecommendation = { type: String ->
                    val recommendationType = type.lowercase()
                    com.dalroza.zenora.core.analytics.AnalyticsService.log(
                        com.dalroza.zenora.core.analytics.AnalyticsService.Event.MeditationRecommendationClicked,
                        mapOf(
                            com.dalroza.zenora.core.analytics.AnalyticsService.Parameter.FeatureName to
                                com.dalroza.zenora.core.analytics.AnalyticsService.Value.Text(recommendationType)
                        )
                    )
                    when (type.lowercase()) {
                        "sutra" -> if (!reviewMode) {
                            // Matching ignores case: "Sutra" lowercases to "sutra" and lands here.
                            navController.navigate(AppDestination.SutraHome.route)
                        }
                        "blessing" -> {
                            // Cleared before navigating, so BlessingInput does not receive a
                            // template picked earlier.
                            selectedBlessingTemplateState.value = null
                            navController.navigate(AppDestination.BlessingInput.route)
                        }
                        "divination" -> navController.navigate(AppDestination.DivinationStart.route)
                        else -> {
                            // Any other type falls here, for example "Music", which lowercases to
                            // "music". Tab index 1 is selected before the stack is unwound.
                            selectMainTab(1)
                            // With inclusive set to false, Main itself stays on the stack and
                            // becomes the top entry.
                            navController.popBackStack(AppDestination.Main.route, false)
                        }
                    }
                },
                allowsSutraRecommendations = !reviewMode
            )
        }
}
