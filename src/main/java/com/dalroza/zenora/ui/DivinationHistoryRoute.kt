package com.dalroza.zenora.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.dalroza.zenora.feature.divination.DivinationAPI
import com.dalroza.zenora.feature.divination.DivinationHistoryScreen

/**
 * Shows the history screen. Picking an entry writes it into the shared interpretation state,
 * replacing whatever input that state held before.
 */
internal class DivinationHistoryRoute(
    private val divinationAPI: DivinationAPI,
    private val navController: NavHostController,
    private val divinationInterpretationState: MutableState<com.dalroza.zenora.feature.divination.DivinationInterpretationInput?>,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        DivinationHistoryScreen(
            divinationAPI = divinationAPI,
            onBack = HistoryBackAction(navController = navController),
            onInterpretationSelected = DivinationHistoryInterpretationSelected(
                navController = navController,
                divinationInterpretationState = divinationInterpretationState
            )
        )
    }
}
