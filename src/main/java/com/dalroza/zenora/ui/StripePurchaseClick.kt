/*
 * Opens the purchase screen, building its route from the fixed "BLESSING" argument on every click.
 */
package com.dalroza.zenora.ui

import androidx.navigation.NavHostController
import com.dalroza.zenora.core.navigation.AppDestination

internal class StripePurchaseClick(
    private val navController: NavHostController,
) {
    operator fun invoke() {
        navController.navigate(AppDestination.StripePurchase.route("BLESSING"))
    }
}
