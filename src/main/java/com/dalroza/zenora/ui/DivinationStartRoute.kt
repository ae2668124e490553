/*
 * Composes the divination start screen. Back pops the back stack and start opens the question
 * destination, and both actions use the same navController.
 */
package com.dalroza.zenora.ui

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import com.dalroza.zenora.feature.divination.DivinationStartScreen

@Composable
internal fun DivinationStartContent(
    navController: NavHostController,
) {
        DivinationStartScreen(
            onBack = DivinationBackAction(navController = navController),
            onStart = DivinationQuestionAction(navController = navController),
        )
}
