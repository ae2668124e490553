package com.dalroza.zenora.ui

import androidx.navigation.NavHostController
import com.dalroza.zenora.core.navigation.AppDestination

/**
 * Opens a passage of the same scripture in the reader. The reader being shown is replaced, so back
 * returns to the page the reading started from. A code routeOrNull rejects opens nothing.
 */
internal class SutraReaderOpen(
    private val scriptureCode: String?,
    private val navController: NavHostController,
) : (String) -> Unit {
    override fun invoke(code: String) {
        val route = AppDestination.SutraReader.routeOrNull(code, scriptureCode) ?: return
        navController.navigate(route) {
            popUpTo(AppDestination.SutraReader.route) { inclusive = true }
        }
    }
}
