package com.dalroza.zenora.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.navigation.NavHostController
import com.dalroza.zenora.core.navigation.AppDestination
import com.dalroza.zenora.feature.blessing.BlessingAPI
import com.dalroza.zenora.feature.blessing.BlessingMatch
import com.dalroza.zenora.feature.blessing.BlessingResultScreen

/**
 * Destination body for the blessing result. It shows the stored match, or pops back when there is
 * none.
 */
@Composable
internal fun BlessingResultContent(
    blessingAPI: BlessingAPI,
    blessingResultState: MutableState<BlessingMatch?>,
    navController: NavHostController
) {
        // Reading the state here ties this composition to it, so a cleared match recomposes into
        // the pop branch.
        val match = blessingResultState.value
        // The entry this screen was composed for; a pop only applies while it is still on top.
        val entry = remember { navController.currentBackStackEntry }
        if (match == null) {
            // No result to show: leave the screen.
            // The Unit key pops once on entering this branch, not on every recomposition.
            LaunchedEffect(
                Unit,
                { if (navController.currentBackStackEntry == entry) navController.popBackStack() },
            )
        } else {
            BlessingResultScreen(
                api = blessingAPI,
                result = match,
                onBack = {
                    blessingResultState.value = null
                    navController.popBackStack()
                },
                onHistory = { navController.navigate(AppDestination.BlessingHistory.route) },
            )
        }
}
