/*
 * Takes the analysis from the question screen, stores it in state shared with the review and
 * casting screens, then opens review.
 */
package com.dalroza.zenora.ui

import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController
import com.dalroza.zenora.core.navigation.AppDestination
import com.dalroza.zenora.feature.divination.DivinationQuestionAnalysis

internal class DivinationQuestionAnalysisAction(
    private val navController: NavHostController,
    private val divinationAnalysis: MutableState<DivinationQuestionAnalysis?>
) : (DivinationQuestionAnalysis) -> Unit {
    override fun invoke(analysis: DivinationQuestionAnalysis) {
        // Stored first; review renders nothing while this is null.
        divinationAnalysis.value = analysis
        navController.navigate(AppDestination.DivinationReview.route)
    }
}
