/*
 * Opens the purchase flow for divination quota, but only when commerce is enabled.
 */
package com.dalroza.zenora.ui

import androidx.navigation.NavHostController
import com.dalroza.zenora.core.navigation.AppDestination

internal class DivinationQuestionPurchaseAction(
    private val commerceEnabled: Boolean,
    private val navController: NavHostController
) : () -> Unit {
    override fun invoke() {
        // With commerce off, calls are silently ignored.
        if (commerceEnabled) {
            navController.navigate(AppDestination.StripePurchase.route("DIVINATION"))
        }
    }
}
