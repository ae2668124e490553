package com.dalroza.zenora.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.dalroza.zenora.feature.divination.DivinationDeepReadingScreen

/**
 * Reads the input and the reading that DivinationDeepReadingCallback stores before navigating
 * here.
 */
internal class DivinationDeepReadingRoute(
    private val divinationInterpretationState: MutableState<com.dalroza.zenora.feature.divination.DivinationInterpretationInput?>,
    private val divinationDeepReadingState: MutableState<com.dalroza.zenora.feature.divination.DivinationDeepReading?>,
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        val input = divinationInterpretationState.value
        val reading = divinationDeepReadingState.value
        // If either value is null, for example after the states were reset, nothing is drawn and
        // no back action is offered.
        if (input != null && reading != null) {
            DivinationDeepReadingScreen(
                input = input,
                reading = reading,
                onBack = DeepReadingBackAction(navController = navController)
            )
        }
    }
}
