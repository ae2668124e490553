/*
 * A reusable no-argument click handler that navigates to the meditation mood selection destination
 * whenever it is invoked.
 */
package com.dalroza.zenora.ui

import androidx.navigation.NavHostController
import com.dalroza.zenora.core.navigation.AppDestination

internal class MeditationMoodSelectionAction(
    private val navController: NavHostController,
) : () -> Unit {

    override fun invoke() {
        navController.navigate(AppDestination.MeditationMoodSelection.route)
    }
}
