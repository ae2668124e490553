/*
 * Pops the top destination and ignores the Boolean result, so an empty back stack is a silent
 * no-op.
 */
package com.dalroza.zenora.ui

import androidx.navigation.NavHostController

internal class PopBackStackInvoker(
    private val navController: NavHostController,
) {
    operator fun invoke() {
        navController.popBackStack()
    }
}
