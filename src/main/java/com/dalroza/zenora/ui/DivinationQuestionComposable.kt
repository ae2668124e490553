/*
 * Shows the divination question screen with its analysis and benefit services and routes its
 * outcomes: back pops one entry, a finished analysis goes to review through shared state, and
 * quota purchase opens the purchase flow.
 */
package com.dalroza.zenora.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController
import com.dalroza.zenora.core.benefits.BenefitAPI
import com.dalroza.zenora.feature.divination.DivinationAnalyzeAPI
import com.dalroza.zenora.feature.divination.DivinationQuestionAnalysis
import com.dalroza.zenora.feature.divination.DivinationQuestionScreen

@Composable
internal fun DivinationQuestionContent(
    divinationAnalyzeAPI: DivinationAnalyzeAPI,
    profileBenefitAPI: BenefitAPI,
    commerceEnabled: Boolean,
    navController: NavHostController,
    divinationAnalysis: MutableState<DivinationQuestionAnalysis?>
) {
        // commerceEnabled reaches both the screen's allowsQuotaPurchase flag and the purchase
        // action, which ignores calls on its own while the flag is false.
        DivinationQuestionScreen(
            analyzeAPI = divinationAnalyzeAPI,
            benefitAPI = profileBenefitAPI,
            onBack = DivinationQuestionBackAction(navController),
            onAnalysis = DivinationQuestionAnalysisAction(navController, divinationAnalysis),
            onQuotaPurchase = DivinationQuestionPurchaseAction(commerceEnabled, navController),
            allowsQuotaPurchase = commerceEnabled
        )
}
