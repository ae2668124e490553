package com.dalroza.zenora.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.dalroza.zenora.feature.meditation.MeditationMoodSelectionScreen

/**
 * Destination content for mood selection. Back and mood-chosen callbacks are separate classes,
 * each holding only the nav controller.
 */
internal class MeditationMoodRoute(
    private val navController: NavHostController
) : @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit {
    @Composable
    override fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        MeditationMoodSelectionScreen(
            onBack = MeditationMoodBack(navController),
            onMoodSelected = MeditationMoodChosen(navController)
        )
    }
}
