/*
 * Shows the interpretation for the input held in shared state and connects the screen's callbacks
 * to navigation and state updates. Dismissing goes through DivinationInterpretationBackAction. A
 * loaded deep reading goes through DivinationDeepReadingCallback, which writes both shared states,
 * refreshes the profile and opens the deep-reading route. A purchase request goes to
 * StripePurchaseAction, which navigates only when commerceEnabled is true.
 */
package com.dalroza.zenora.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController
import com.dalroza.zenora.core.benefits.BenefitAPI
import com.dalroza.zenora.feature.divination.DivinationAPI
import com.dalroza.zenora.feature.divination.DivinationInterpretationScreen

@Composable
internal fun DivinationInterpretationContent(
    divinationInterpretationState: MutableState<com.dalroza.zenora.feature.divination.DivinationInterpretationInput?>,
    divinationAPI: DivinationAPI,
    profileBenefitAPI: BenefitAPI,
    commerceEnabled: Boolean,
    navController: NavHostController,
    dataState: MainDataState,
    divinationDeepReadingState: MutableState<com.dalroza.zenora.feature.divination.DivinationDeepReading?>,
) {
        // With no input held, the function returns early and nothing is drawn. Callers such as
        // DivinationHistoryInterpretationSelected set this state before navigating here.
        val input = divinationInterpretationState.value ?: return
        // The callbacks capture this input, and the deep-reading callback stores a copy of it
        // marked as done. externalPurchasesEnabled uses the same flag that gates
        // StripePurchaseAction.
        DivinationInterpretationScreen(
            input = input,
            divinationAPI = divinationAPI,
            profileBenefitAPI = profileBenefitAPI,
            onDismiss = DivinationInterpretationBackAction(input = input, navController = navController),
            onDeepReadingLoaded = DivinationDeepReadingCallback(
                input = input,
                dataState = dataState,
                navController = navController,
                divinationInterpretationState = divinationInterpretationState,
                divinationDeepReadingState = divinationDeepReadingState
            ),
            onPurchaseDeepReading = StripePurchaseAction(commerceEnabled = commerceEnabled, navController = navController),
            externalPurchasesEnabled = commerceEnabled
        )
}
