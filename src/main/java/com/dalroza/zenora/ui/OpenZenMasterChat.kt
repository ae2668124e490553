/*
 * When invoked, navigates the given NavHostController to the ZenMasterChat destination route.
 */
package com.dalroza.zenora.ui

import androidx.navigation.NavHostController
import com.dalroza.zenora.core.navigation.AppDestination

internal class OpenZenMasterChat(
    private val navController: NavHostController,
) {
    operator fun invoke() {
        navController.navigate(AppDestination.ZenMasterChat.route)
    }
}
