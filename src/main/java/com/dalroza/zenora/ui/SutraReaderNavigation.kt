/*
 * Navigates to the sutra reader route for a code. When routeOrNull returns null for that code,
 * nothing happens.
 */
package com.dalroza.zenora.ui

import androidx.navigation.NavHostController
import com.dalroza.zenora.core.navigation.AppDestination

internal class SutraReaderNavigation(
    private val navController: NavHostController,
) : (String) -> Unit {
    override fun invoke(code: String) {
        AppDestination.SutraReader.routeOrNull(code)?.let { navController.navigate(it) }
    }
}
