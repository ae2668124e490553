package com.dalroza.zenora.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.dalroza.zenora.core.navigation.AppDestination
import com.dalroza.zenora.core.recommendations.SceneRecommendAPI
import com.dalroza.zenora.feature.blessing.BlessingTemplateItem
import com.dalroza.zenora.feature.meditation.MeditationArrangeAPI
import com.dalroza.zenora.feature.meditation.MeditationArrangedSession
import com.dalroza.zenora.feature.meditation.MeditationCompletionScreen

/**
 * Destination body for the meditation completion screen. It shows the screen for the stored
 * session, or leaves when there is none.
 */
private class MeditationCompletionRoute(
    private val reviewMode: Boolean,
    private val meditationAPI: MeditationArrangeAPI,
    private val recommendAPI: SceneRecommendAPI,
    private val meditationSessionState: MutableState<MeditationArrangedSession?>,
    private val navController: NavHostController,
    private val selectMainTab: (Int) -> Unit,
    private val selectedBlessingTemplateState: MutableState<BlessingTemplateItem?>
) : Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit> {
    override fun invoke(
        scope: AnimatedContentScope,
        it: NavBackStackEntry,
        composer: Composer,
        changed: Int
    ) {
        sourceInformation(composer, "C:ZenoraApp.kt#y4e8z")
        if (isTraceInProgress()) {
            traceEventStart(
                1605746398,
                changed,
                -1,
                "com.dalroza.zenora.ui.AuthenticatedZenoraApp.<anonymous>.<anonymous>.<anonymous>.<anonymous> (ZenoraApp.kt:1241)"
            )
        }
        // Reading the state here ties this composition to it, so clearing the session recomposes
        // into the leaving branch.
        val session = meditationSessionState.value
        if (session == null) {
            // No finished session to show: leave the screen.
            composer.startReplaceableGroup(-1813887472)
            sourceInformation(composer, "1243@74087L149")
            // The Unit key launches the return effect once while this branch stays composed, not
            // again on each recomposition.
            LaunchedEffect(
                Unit,
                ReturnToMainEffect(navController),
                composer,
                70
            )
            composer.endReplaceableGroup()
        } else {
            composer.startReplaceableGroup(-1813887244)
            sourceInformation(composer, "1247@74290L1791")
            MeditationCompletionScreen(
                session = session,
                meditationAPI = meditationAPI,
                recommendAPI = recommendAPI,
                onReturn = PopBackFromCompletion(navController),
                onRestart = ResetMeditationSession(
                    navController,
                    meditationSessionState
                ),
                onSelectRecommendation = { type: String ->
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
                            // In review mode a sutra pick does nothing. Recommendations are also
                            // hidden then, so this covers any other caller of the callback.
                            navController.navigate(AppDestination.SutraHome.route)
                        }
                        "blessing" -> {
                            // Clearing the selected template first means blessing input opens with
                            // no template already chosen.
                            selectedBlessingTemplateState.value = null
                            navController.navigate(AppDestination.BlessingInput.route)
                        }
                        "divination" -> navController.navigate(AppDestination.DivinationStart.route)
                        else -> {
                            // Any other type falls back to main tab 1. Matching uses the
                            // lowercased type, so "Sutra" still counts as sutra.
                            selectMainTab(1)
                            // With inclusive set to false, Main stays on the stack and only the
                            // entries above it are removed.
                            navController.popBackStack(AppDestination.Main.route, false)
                        }
                    }
                },
                showsRecommendations = !reviewMode,
                modifier = null,
                `$composer` = composer,
                `$changed` = 584,
                `$default` = 128
            )
            composer.endReplaceableGroup()
        }
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
