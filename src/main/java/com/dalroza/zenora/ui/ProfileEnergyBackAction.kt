/*
 * A back handler for the energy screen; invoking it pops the NavHostController back stack.
 */
package com.dalroza.zenora.ui

import androidx.navigation.NavHostController

internal class ProfileEnergyBackAction(
    private val navController: NavHostController,
) : () -> Unit {

    override fun invoke() {
        navController.popBackStack()
    }
}
