/*
 * Back callback that pops the current entry, returning to the previous destination.
 */
package com.dalroza.zenora.ui

import androidx.navigation.NavHostController

internal class DivinationBackAction(
    private val navController: NavHostController,
) : () -> Unit {
    override operator fun invoke() {
        navController.popBackStack()
    }
}
