/*
 * Callback that returns to the main destination while keeping that destination on the stack.
 */
package com.dalroza.zenora.ui

import androidx.navigation.NavHostController

import com.dalroza.zenora.core.navigation.AppDestination

internal class NavigateToMain(private val navController: NavHostController) : () -> Unit {
    override fun invoke() {
        // inclusive = false leaves Main itself as the new top entry.
        navController.popBackStack(AppDestination.Main.route, inclusive = false)
    }
}
