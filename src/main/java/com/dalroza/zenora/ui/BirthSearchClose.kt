/*
 * Completion callback for the birth-location search; like the back callback, it only pops the back
 * stack.
 */
package com.dalroza.zenora.ui

import androidx.navigation.NavHostController

internal class BirthSearchClose(
    private val navController: NavHostController,
) : (() -> Unit) {
    override fun invoke() {
        navController.popBackStack()
    }
}
