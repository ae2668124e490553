/*
 * Hosts the mood selection screen and gives its close and mood-selected callbacks function objects
 * built on the same navController.
 */
package com.dalroza.zenora.ui

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import com.dalroza.zenora.feature.meditation.MeditationMoodSelectionScreen

@Composable
internal fun MeditationMoodSelectionContent(
    navController: NavHostController
) {
        MeditationMoodSelectionScreen(
            onClose = PopBackAction(navController),
            onMoodSelected = MeditationMoodSelected(navController)
        )
}
