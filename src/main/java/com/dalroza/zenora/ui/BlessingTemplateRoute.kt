package com.dalroza.zenora.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.dalroza.zenora.feature.blessing.BlessingAPI
import com.dalroza.zenora.feature.blessing.BlessingTemplateItem
import com.dalroza.zenora.feature.blessing.BlessingTemplateScreen

/**
 * Template picker destination. The choice is not returned as a navigation result. It is written to
 * the shared selectedBlessingTemplateState, then the picker pops itself.
 */
internal class BlessingTemplateRoute(
    private val blessingAPI: BlessingAPI,
    private val navController: NavHostController,
    private val selectedBlessingTemplateState: MutableState<BlessingTemplateItem?>
) : @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit {
    @Composable
    override fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // Back leaves the state untouched, so an earlier choice survives cancelling.
        BlessingTemplateScreen(
            blessingAPI = blessingAPI,
            onBack = BlessingTemplateBack(navController),
            onChoose = BlessingTemplateChosen(
                navController = navController,
                selectedBlessingTemplateState = selectedBlessingTemplateState
            )
        )
    }
}
