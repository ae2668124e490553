package com.dalroza.zenora.ui

import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController
import com.dalroza.zenora.core.navigation.AppDestination
import com.dalroza.zenora.feature.meditation.MeditationArrangedSession

/**
 * Again on the completion screen: a new meditation starts at mood selection, with Main kept
 * beneath it. The finished session stays until a reason is chosen, so the completion screen, still
 * drawn while it leaves, doesn't take the leaving branch and pop back to Main.
 */
internal class ResetMeditationSession(
    private val navController: NavHostController,
    @Suppress("UNUSED_PARAMETER") meditationSessionState: MutableState<MeditationArrangedSession?>
) : () -> Unit {
    override fun invoke() {
        navController.navigate(AppDestination.MeditationMoodSelection.route) {
            popUpTo(AppDestination.Main.route)
        }
    }
}
