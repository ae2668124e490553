package com.dalroza.zenora.ui

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.ExitTransition
import androidx.navigation.NavBackStackEntry
import com.dalroza.zenora.core.navigation.AppDestination

/**
 * Only the target route is compared, so every other destination keeps the host's default exit.
 */
internal object DivinationCastingExitTransition : (AnimatedContentTransitionScope<NavBackStackEntry>) -> ExitTransition? {
    override fun invoke(scope: AnimatedContentTransitionScope<NavBackStackEntry>): ExitTransition? {
        // No exit animation when moving on to the interpretation screen; otherwise the default applies
        if (scope.targetState.destination.route == AppDestination.DivinationInterpretation.route) {
            return ExitTransition.None
        }
        return null
    }
}
