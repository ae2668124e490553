/*
 * Shows the casting screen for the stored question analysis and wires its callbacks: back pops one
 * entry, and completion passes the result on to the interpretation screen through shared state.
 * The analysis state must already be filled before this destination is reached, as the review
 * step's continue action does, or the screen stays empty.
 */
package com.dalroza.zenora.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController
import com.dalroza.zenora.feature.divination.DivinationAPI
import com.dalroza.zenora.feature.divination.DivinationCastingScreen
import com.dalroza.zenora.feature.divination.DivinationInterpretationInput
import com.dalroza.zenora.feature.divination.DivinationQuestionAnalysis

@Composable
internal fun DivinationCastingContent(
    divinationAnalysis: MutableState<DivinationQuestionAnalysis?>,
    divinationAPI: DivinationAPI,
    navController: NavHostController,
    dataState: MainDataState,
    divinationInterpretation: MutableState<DivinationInterpretationInput?>
) {
        // Nothing is shown until an analysis has been stored
        val analysis = divinationAnalysis.value ?: return
        DivinationCastingScreen(
            analysis = analysis,
            divinationAPI = divinationAPI,
            onBack = DivinationCastingBackAction(navController),
            onComplete = DivinationCastingCompleteAction(dataState, navController, divinationInterpretation)
        )
}
