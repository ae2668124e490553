package com.dalroza.zenora.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.dalroza.zenora.feature.sutra.ScriptureAPI
import com.dalroza.zenora.feature.sutra.SutraHomeScreen

/**
 * Every sutra home callback navigates through the same navController. Only the reader path can
 * skip navigation without notice, when its route cannot be built.
 */
internal class SutraHomeRoute(
    private val scriptureAPI: ScriptureAPI,
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        SutraHomeScreen(
            scriptureAPI = scriptureAPI,
            onBack = SutraHomeBackAction(navController = navController),
            onSutraSelected = SutraDetailNavigation(navController = navController),
            onReadingSelected = SutraReaderNavigation(navController = navController),
            onRecallSelected = SutraRecallResultNavigation(navController = navController)
        )
    }
}
