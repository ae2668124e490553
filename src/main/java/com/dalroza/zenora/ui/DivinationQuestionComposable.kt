package com.dalroza.zenora.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.dalroza.zenora.core.benefits.BenefitAPI
import com.dalroza.zenora.feature.divination.DivinationAnalyzeAPI
import com.dalroza.zenora.feature.divination.DivinationQuestionAnalysis
import com.dalroza.zenora.feature.divination.DivinationQuestionScreen

/**
 * Content for the question destination; its callbacks write shared analysis state or navigate
 * through the same controller.
 */
private class DivinationQuestionComposable(
    private val divinationAnalyzeAPI: DivinationAnalyzeAPI,
    private val profileBenefitAPI: BenefitAPI,
    private val commerceEnabled: Boolean,
    private val navController: NavHostController,
    private val divinationAnalysis: MutableState<DivinationQuestionAnalysis?>
) : @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit {
    @Composable
    override fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry
    ) {
        // New action objects are built on every composition. commerceEnabled goes both to the
        // screen and to the purchase action, which checks it again.
        DivinationQuestionScreen(
            divinationAnalyzeAPI = divinationAnalyzeAPI,
            benefitAPI = profileBenefitAPI,
            onBack = DivinationQuestionBackAction(navController),
            onReview = DivinationQuestionAnalysisAction(navController, divinationAnalysis),
            onPurchase = DivinationQuestionPurchaseAction(commerceEnabled, navController),
            commerceEnabled = commerceEnabled
        )
    }
}
