/*
 * Start callback that pushes the divination question destination onto the back stack, above the
 * screen that called it.
 */
package com.dalroza.zenora.ui

import androidx.navigation.NavHostController
import com.dalroza.zenora.core.navigation.AppDestination

internal class DivinationQuestionAction(
    private val navController: NavHostController,
) : () -> Unit {
    override operator fun invoke() {
        navController.navigate(AppDestination.DivinationQuestion.route)
    }
}
