/*
 * Callback object that pops the top entry off the given controller's back stack.
 */
package com.dalroza.zenora.ui

import androidx.navigation.NavHostController

internal class LanguageSettingsBack(private val navController: NavHostController) : () -> Unit {
    override fun invoke() {
        navController.popBackStack()
    }
}
