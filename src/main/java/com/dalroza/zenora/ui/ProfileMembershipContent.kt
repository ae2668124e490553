package com.dalroza.zenora.ui

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import com.dalroza.zenora.core.benefits.BenefitAPI
import com.dalroza.zenora.core.navigation.AppDestination
import com.dalroza.zenora.core.payment.StripeBenefitType
import com.dalroza.zenora.feature.profile.ProfileMembershipScreen

/**
 * Content for the membership status destination. The upgrade card opens the membership purchase
 * and the history icon the purchase history; every benefits load also updates the shared state.
 * In review mode the sutra rows are left out, as the sutra screens are.
 */
@Composable
internal fun ProfileMembershipContent(
    profileBenefitAPI: BenefitAPI,
    dataState: MainDataState,
    reviewMode: Boolean,
    navController: NavHostController,
) {
    ProfileMembershipScreen(
        api = profileBenefitAPI,
        onBack = PopBackAction(navController),
        onUpgrade = { navController.navigate(AppDestination.StripePurchase.route(StripeBenefitType.Membership)) },
        onHistory = { navController.navigate(AppDestination.ProfilePurchaseHistory.route) },
        onBenefitsChanged = dataState::applyBenefitsSnapshot,
        showsSutraBenefits = !reviewMode,
    )
}
