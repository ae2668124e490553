/*
 * Pops the navigation back stack; it serves as the sutra home screen's back handler.
 */
package com.dalroza.zenora.ui

import androidx.navigation.NavHostController

internal class SutraHomeBackAction(
    private val navController: NavHostController,
) : () -> Unit {
    override fun invoke() {
        navController.popBackStack()
    }
}
