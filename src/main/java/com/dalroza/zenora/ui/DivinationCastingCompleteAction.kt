/*
 * Finishes a cast: stores the interpretation input in shared state, calls refreshProfile on the
 * data state, then opens the interpretation screen.
 */
package com.dalroza.zenora.ui

import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController
import com.dalroza.zenora.core.navigation.AppDestination
import com.dalroza.zenora.feature.divination.DivinationInterpretationInput

internal class DivinationCastingCompleteAction(
    private val dataState: MainDataState,
    private val navController: NavHostController,
    private val divinationInterpretation: MutableState<DivinationInterpretationInput?>
) : (DivinationInterpretationInput) -> Unit {
    override fun invoke(input: DivinationInterpretationInput) {
        // Set before navigating so the input is already in place when the interpretation
        // destination composes.
        divinationInterpretation.value = input
        dataState.refreshProfile()
        navController.navigate(AppDestination.DivinationInterpretation.route)
    }
}
