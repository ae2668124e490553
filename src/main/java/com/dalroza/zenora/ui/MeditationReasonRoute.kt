/*
 * Hosts the reason selection screen for a back-stack entry. It reads the mood from the entry's
 * "mood" argument and wires the close and select callbacks to shared navigation and meditation
 * state.
 */
package com.dalroza.zenora.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.dalroza.zenora.core.navigation.AppDestination
import com.dalroza.zenora.feature.meditation.MeditationArrangedSession
import com.dalroza.zenora.feature.meditation.MeditationReasonSelectionScreen

@Composable
internal fun MeditationReasonSelectionContent(
    navController: NavHostController,
    meditationPracticeContentState: MutableState<String>,
    meditationSessionState: MutableState<MeditationArrangedSession?>,
    entry: NavBackStackEntry
) {
        val route = AppDestination.MeditationReasonSelection
        // The arguments bundle or the "mood" string may be missing, and in that case parseMood
        // receives null.
        val selectedMood = route.parseMood(entry.arguments?.getString("mood"))
        MeditationReasonSelectionScreen(
            mood = selectedMood,
            onClose = MeditationReasonBack(navController),
            onReasonSelected = MeditationReasonChosen(
                navController = navController,
                meditationPracticeContentState = meditationPracticeContentState,
                meditationSessionState = meditationSessionState
            )
        )
}
