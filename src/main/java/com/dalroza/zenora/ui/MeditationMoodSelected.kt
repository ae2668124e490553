/*
 * Handles a mood choice in the meditation flow by logging an analytics event and then navigating
 * to reason selection with the mood.
 */
package com.dalroza.zenora.ui

import androidx.navigation.NavHostController

import com.dalroza.zenora.core.analytics.AnalyticsService
import com.dalroza.zenora.core.navigation.AppDestination
import com.dalroza.zenora.feature.meditation.MeditationMood

internal class MeditationMoodSelected(private val navController: NavHostController) : (MeditationMood?) -> Unit {
    override fun invoke(mood: MeditationMood?) {
        // A null mood counts as skipping the choice.
        if (mood == null) {
            AnalyticsService.log(AnalyticsService.Event.MoodSelectionSkipped)
        } else {
            AnalyticsService.log(
                AnalyticsService.Event.MoodSelected,
                mapOf(AnalyticsService.Parameter.ResultStatus to AnalyticsService.Value.Text(mood.routeValue)),
            )
        }
        // Navigation runs in both cases, and the route builder receives the mood even when it is
        // null.
        navController.navigate(AppDestination.MeditationReasonSelection.route(mood))
    }
}
