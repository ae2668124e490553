/*
 * Generic callback that pops one entry off the given controller's back stack.
 */
package com.dalroza.zenora.ui

import androidx.navigation.NavHostController

internal class PopBackStackAction(
    private val navController: NavHostController,
) : (() -> Unit) {
    override fun invoke() {
        navController.popBackStack()
    }
}
