/*
 * Navigates to the StripePurchase route with the DIVINATION_DEEP argument. When commerceEnabled is
 * false, invoking it does nothing.
 */
package com.dalroza.zenora.ui

import androidx.navigation.NavHostController
import com.dalroza.zenora.core.navigation.AppDestination

internal class StripePurchaseAction(
    private val commerceEnabled: Boolean,
    private val navController: NavHostController,
) : () -> Unit {
    override fun invoke() {
        if (commerceEnabled) navController.navigate(AppDestination.StripePurchase.route("DIVINATION_DEEP"))
    }
}
