/*
 * Renders the deep-reading screen from the two shared state holders, with the back button popping
 * the back stack.
 */
package com.dalroza.zenora.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController
import com.dalroza.zenora.feature.divination.DivinationDeepReadingScreen

@Composable
internal fun DivinationDeepReadingContent(
    divinationInterpretationState: MutableState<com.dalroza.zenora.feature.divination.DivinationInterpretationInput?>,
    divinationDeepReadingState: MutableState<com.dalroza.zenora.feature.divination.DivinationDeepReading?>,
    navController: NavHostController,
) {
        val input = divinationInterpretationState.value
        val reading = divinationDeepReadingState.value
        // If either value is null, nothing is drawn. DivinationDeepReadingCallback sets both
        // values before it navigates to this route.
        if (input != null && reading != null) {
            DivinationDeepReadingScreen(
                input = input,
                reading = reading,
                onBack = DeepReadingBackAction(navController = navController)
            )
        }
}
