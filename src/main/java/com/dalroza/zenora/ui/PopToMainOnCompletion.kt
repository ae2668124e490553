/*
 * Suspending completion action that pops the back stack down to the main destination and leaves
 * the main entry itself on the stack.
 */
package com.dalroza.zenora.ui

import androidx.navigation.NavHostController
import com.dalroza.zenora.core.navigation.AppDestination
import kotlinx.coroutines.CoroutineScope

internal class PopToMainOnCompletion(
    private val navController: NavHostController
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        navController.popBackStack(AppDestination.Main.route, inclusive = false)
    }
}
