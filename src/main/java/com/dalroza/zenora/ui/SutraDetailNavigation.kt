/*
 * Navigates to the sutra detail route built from the selected string; SutraHomeContent passes it
 * as the sutra-selection handler.
 */
package com.dalroza.zenora.ui

import androidx.navigation.NavHostController
import com.dalroza.zenora.core.navigation.AppDestination

internal class SutraDetailNavigation(
    private val navController: NavHostController,
) : (String) -> Unit {
    override fun invoke(selected: String) {
        navController.navigate(AppDestination.SutraDetail.route(selected))
    }
}
