/*
 * Handles a finished reason choice: it logs whether a reason was picked or skipped, stores backend
 * content built from the mood and reason, clears any arranged session and opens the player.
 */
package com.dalroza.zenora.ui

import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController
import com.dalroza.zenora.core.analytics.AnalyticsService
import com.dalroza.zenora.core.navigation.AppDestination
import com.dalroza.zenora.feature.meditation.MeditationArrangedSession
import com.dalroza.zenora.feature.meditation.MeditationMood
import com.dalroza.zenora.feature.meditation.MeditationPracticeContext

internal class MeditationReasonChosen(
    private val navController: NavHostController,
    private val meditationPracticeContentState: MutableState<String>,
    private val meditationSessionState: MutableState<MeditationArrangedSession?>
) : (MeditationMood?, String?) -> Unit {
    override fun invoke(mood: MeditationMood?, selectedReason: String?) {
        // Null, empty or whitespace-only reasons count as skipped. For example, a reason of only
        // spaces logs MeditationReasonSkipped.
        if (selectedReason?.isNotBlank() == true) {
            AnalyticsService.log(
                AnalyticsService.Event.MeditationReasonSelected,
                mapOf(
                    AnalyticsService.Parameter.ResultStatus to AnalyticsService.Value.Text("selected")
                )
            )
        } else {
            AnalyticsService.log(AnalyticsService.Event.MeditationReasonSkipped)
        }

        // The content is set before navigating, so the player destination starts with content that
        // matches this mood and reason.
        meditationPracticeContentState.value =
            MeditationPracticeContext(
                mood = mood,
                reason = selectedReason
            ).backendContent()
        // Clearing the session lets ensureMeditationArranged, when it runs with a null
        // playbackRequestId, arrange a fresh session for the new content instead of reusing the
        // old one.
        meditationSessionState.value = null

        navController.navigate(AppDestination.MeditationPlayer.route)
    }
}
