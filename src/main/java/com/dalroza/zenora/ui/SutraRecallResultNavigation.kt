/*
 * Navigates to the sutra recall result route built from the selected string; the sutra home screen
 * uses it for recall selections.
 */
package com.dalroza.zenora.ui

import androidx.navigation.NavHostController
import com.dalroza.zenora.core.navigation.AppDestination

internal class SutraRecallResultNavigation(
    private val navController: NavHostController,
) : (String) -> Unit {
    override fun invoke(selected: String) {
        navController.navigate(AppDestination.SutraRecallResult.route(selected))
    }
}
