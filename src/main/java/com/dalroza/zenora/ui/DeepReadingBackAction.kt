/*
 * Pops the navigation back stack when invoked; DivinationDeepReadingContent uses it as the
 * deep-reading screen's back handler.
 */
package com.dalroza.zenora.ui

import androidx.navigation.NavHostController

internal class DeepReadingBackAction(
    private val navController: NavHostController,
) : () -> Unit {
    override fun invoke() {
        navController.popBackStack()
    }
}
