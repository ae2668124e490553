/*
 * Shows the divination history screen backed by the given API. Back pops the stack. Opening an
 * entry writes that entry's input to the shared interpretation state and then navigates to the
 * interpretation screen.
 */
package com.dalroza.zenora.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController
import com.dalroza.zenora.feature.divination.DivinationAPI
import com.dalroza.zenora.feature.divination.DivinationHistoryScreen

@Composable
internal fun DivinationHistoryContent(
    divinationAPI: DivinationAPI,
    navController: NavHostController,
    divinationInterpretationState: MutableState<com.dalroza.zenora.feature.divination.DivinationInterpretationInput?>,
) {
        DivinationHistoryScreen(
            api = divinationAPI,
            onBack = HistoryBackAction(navController = navController),
            onOpen = DivinationHistoryInterpretationSelected(
                navController = navController,
                divinationInterpretationState = divinationInterpretationState
            )
        )
}
