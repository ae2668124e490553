/*
 * Navigation options that return to the main route without stacking duplicates.
 */
package com.dalroza.zenora.ui

import androidx.navigation.NavOptionsBuilder

import com.dalroza.zenora.core.navigation.AppDestination

private object MainPopUpOptions : (NavOptionsBuilder) -> Unit {
    override fun invoke(navigate: NavOptionsBuilder) {
        // popUpTo is not inclusive here, so the Main entry itself stays on the stack.
        navigate.popUpTo(AppDestination.Main.route)
        navigate.launchSingleTop = true
    }
}
