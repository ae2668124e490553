/*
 * A no-argument callable that moves the given navigation controller to the language-settings route
 * defined in AppDestination.
 */
package com.dalroza.zenora.ui

import androidx.navigation.NavHostController

import com.dalroza.zenora.core.navigation.AppDestination

private class NavigateToLanguageSettingsAction(
    private val navController: NavHostController
) : () -> Unit {
    override fun invoke() {
        navController.navigate(route = AppDestination.ProfileLanguageSettings.route)
    }
}
