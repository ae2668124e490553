/*
 * Opens a history entry by storing the selected interpretation input in the shared state, then
 * navigating to the interpretation route.
 */
package com.dalroza.zenora.ui

import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController
import com.dalroza.zenora.core.navigation.AppDestination

internal class DivinationHistoryInterpretationSelected(
    private val navController: NavHostController,
    private val divinationInterpretationState: MutableState<com.dalroza.zenora.feature.divination.DivinationInterpretationInput?>,
) : (com.dalroza.zenora.feature.divination.DivinationInterpretationInput) -> Unit {
    override fun invoke(selected: com.dalroza.zenora.feature.divination.DivinationInterpretationInput) {
        // This is set before navigating because DivinationInterpretationContent returns without
        // drawing when the state is null.
        divinationInterpretationState.value = selected
        navController.navigate(AppDestination.DivinationInterpretation.route)
    }
}
