/*
 * Pops the navigation back stack; it serves as the history screen's back handler.
 */
package com.dalroza.zenora.ui

import androidx.navigation.NavHostController

internal class HistoryBackAction(
    private val navController: NavHostController,
) : () -> Unit {
    override fun invoke() {
        navController.popBackStack()
    }
}
