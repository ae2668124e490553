package com.dalroza.zenora.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.dalroza.zenora.core.navigation.AppDestination
import com.dalroza.zenora.feature.meditation.MeditationArrangedSession
import com.dalroza.zenora.feature.meditation.MeditationReasonSelectionScreen

/**
 * Holds the practice-content and session states shared with the player route; the chosen reason
 * reaches the player only through them.
 */
internal class MeditationReasonRoute(
    private val navController: NavHostController,
    private val meditationPracticeContentState: MutableState<String>,
    private val meditationSessionState: MutableState<MeditationArrangedSession?>
) : @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit {
    @Composable
    override fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        val route = AppDestination.MeditationReasonSelection
        // The mood comes from the entry's "mood" argument. With no arguments bundle, parseMood
        // receives null.
        val selectedMood = route.parseMood(entry.arguments?.getString("mood"))
        MeditationReasonSelectionScreen(
            moodLabel = selectedMood,
            onBack = MeditationReasonBack(navController),
            onStart = MeditationReasonChosen(
                navController = navController,
                meditationPracticeContentState = meditationPracticeContentState,
                meditationSessionState = meditationSessionState
            )
        )
    }
}
