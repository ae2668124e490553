/*
 * Shows review for the stored analysis with three exits: back pops one entry, retry returns to the
 * question screen, continue saves the analysis and opens casting.
 */
package com.dalroza.zenora.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController
import com.dalroza.zenora.feature.divination.DivinationQuestionAnalysis
import com.dalroza.zenora.feature.divination.DivinationReviewScreen

@Composable
internal fun DivinationReviewContent(
    divinationAnalysis: MutableState<DivinationQuestionAnalysis?>,
    navController: NavHostController
) {
        // Nothing is shown until an analysis has been stored
        val analysis = divinationAnalysis.value ?: return
        // Continue is handed an analysis by the screen, which replaces the stored one.
        DivinationReviewScreen(
            analysis = analysis,
            onBack = DivinationReviewBackAction(navController),
            onRetry = DivinationReviewRetryAction(navController),
            onContinue = DivinationReviewContinueAction(navController, divinationAnalysis)
        )
}
