package com.dalroza.zenora.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.dalroza.zenora.core.navigation.AppDestination
import com.dalroza.zenora.feature.blessing.BlessingAPI
import com.dalroza.zenora.feature.blessing.BlessingMatch
import com.dalroza.zenora.feature.blessing.BlessingResultScreen

/**
 * Destination body for the blessing result. It shows the stored match, or pops back when there is
 * none.
 */
private class BlessingResultRoute(
    private val blessingAPI: BlessingAPI,
    private val blessingResultState: MutableState<BlessingMatch?>,
    private val navController: NavHostController
) : Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit> {
    override fun invoke(
        scope: AnimatedContentScope,
        it: NavBackStackEntry,
        composer: Composer,
        changed: Int
    ) {
        sourceInformation(composer, "C:ZenoraApp.kt#y4e8z")
        if (isTraceInProgress()) {
            traceEventStart(
                1355921929,
                changed,
                -1,
                "com.dalroza.zenora.ui.AuthenticatedZenoraApp.<anonymous>.<anonymous>.<anonymous>.<anonymous> (ZenoraApp.kt:677)"
            )
        }
        // Reading the state here ties this composition to it, so a cleared match recomposes into
        // the pop branch.
        val match = blessingResultState.value
        if (match == null) {
            // No result to show: leave the screen.
            composer.startReplaceableGroup(-1813921792)
            sourceInformation(composer, "679@39767L53")
            // The Unit key pops once on entering this branch, not on every recomposition.
            LaunchedEffect(
                Unit,
                { navController.popBackStack() },
                composer,
                70
            )
            composer.endReplaceableGroup()
        } else {
            composer.startReplaceableGroup(-1813921660)
            sourceInformation(composer, "681@39874L430")
            BlessingResultScreen(
                blessingAPI = blessingAPI,
                match = match,
                onBack = {
                    blessingResultState.value = null
                    navController.popBackStack()
                },
                onViewHistory = { navController.navigate(AppDestination.BlessingHistory.route) },
                modifier = null,
                `$composer` = composer,
                `$changed` = 8,
                `$default` = 16
            )
            composer.endReplaceableGroup()
        }
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
