/*
 * Wraps one back-stack pop as a reusable no-argument navigation callback.
 */
package com.dalroza.zenora.ui

import androidx.navigation.NavHostController

internal class PopBackAction(private val navController: NavHostController) : () -> Unit {
    override fun invoke() {
        navController.popBackStack()
    }
}
