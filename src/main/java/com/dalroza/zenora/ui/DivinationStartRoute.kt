package com.dalroza.zenora.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.dalroza.zenora.feature.divination.DivinationStartScreen

/**
 * Start screen for divination: back pops this entry, and start pushes the question screen on top
 * of it.
 */
internal class DivinationStartRoute(
    private val navController: NavHostController,
) : @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {
    @Composable
    override operator fun invoke(
        arg1: AnimatedContentScope,
        arg2: NavBackStackEntry,
    ) {
        DivinationStartScreen(
            onBack = DivinationBackAction(navController = navController),
            onStart = DivinationQuestionAction(navController = navController),
        )
    }
}
