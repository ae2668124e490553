/*
 * Accepts the reviewed analysis, saves it into the shared state, then opens the casting screen.
 */
package com.dalroza.zenora.ui

import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController
import com.dalroza.zenora.core.navigation.AppDestination
import com.dalroza.zenora.feature.divination.DivinationQuestionAnalysis

internal class DivinationReviewContinueAction(
    private val navController: NavHostController,
    private val divinationAnalysis: MutableState<DivinationQuestionAnalysis?>
) : (DivinationQuestionAnalysis) -> Unit {
    override fun invoke(analysis: DivinationQuestionAnalysis) {
        // Written before navigating, since the casting screen shows nothing while this state is
        // null.
        divinationAnalysis.value = analysis
        navController.navigate(AppDestination.DivinationCasting.route)
    }
}
