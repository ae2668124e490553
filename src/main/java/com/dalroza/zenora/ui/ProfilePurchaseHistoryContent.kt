package com.dalroza.zenora.ui

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import com.dalroza.zenora.core.payment.PurchaseHistoryAPI
import com.dalroza.zenora.feature.profile.ProfilePurchaseHistoryScreen

/**
 * Content for the purchase history destination, opened from the membership page's history icon.
 */
@Composable
internal fun ProfilePurchaseHistoryContent(
    purchaseHistoryAPI: PurchaseHistoryAPI,
    navController: NavHostController,
) {
    ProfilePurchaseHistoryScreen(api = purchaseHistoryAPI, onBack = PopBackAction(navController))
}
