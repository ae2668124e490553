/*
 * Back callback for the birth-location search: pops one entry off the navigation back stack.
 */
package com.dalroza.zenora.ui

import androidx.navigation.NavHostController

internal class BirthSearchBack(
    private val navController: NavHostController,
) : (() -> Unit) {
    override fun invoke() {
        navController.popBackStack()
    }
}
