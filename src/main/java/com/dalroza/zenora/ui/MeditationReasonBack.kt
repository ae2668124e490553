/*
 * Closes the reason screen by popping back to the main destination. Because inclusive is false,
 * Main itself stays on the stack.
 */
package com.dalroza.zenora.ui

import androidx.navigation.NavHostController
import com.dalroza.zenora.core.navigation.AppDestination

internal class MeditationReasonBack(
    private val navController: NavHostController
) : () -> Unit {
    override fun invoke() {
        navController.popBackStack(AppDestination.Main.route, inclusive = false)
    }
}
