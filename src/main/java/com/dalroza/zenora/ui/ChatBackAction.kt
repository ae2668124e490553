package com.dalroza.zenora.ui

import androidx.navigation.NavHostController
import com.dalroza.zenora.core.navigation.AppDestination

// Switches to the second main tab and returns to the main screen.
internal class ChatBackAction(
    private val selectMainTab: (Int) -> Unit,
    private val navController: NavHostController,
) : () -> Unit {
    override operator fun invoke() {
        selectMainTab(1)
        // With inclusive set to false, Main stays on the stack and every destination above it is
        // removed.
        navController.popBackStack(
            route = AppDestination.Main.route,
            inclusive = false,
        )
    }
}
