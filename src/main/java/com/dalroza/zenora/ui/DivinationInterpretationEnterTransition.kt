/*
 * Picks the interpretation screen's enter animation from the screen being left, and pairs with the
 * casting screen's exit rule so the hand-off from casting shows no transition at all.
 */
package com.dalroza.zenora.ui

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.EnterTransition
import androidx.navigation.NavBackStackEntry
import com.dalroza.zenora.core.navigation.AppDestination

internal object DivinationInterpretationEnterTransition : (AnimatedContentTransitionScope<NavBackStackEntry>) -> EnterTransition? {
    override fun invoke(scope: AnimatedContentTransitionScope<NavBackStackEntry>): EnterTransition? {
        // No enter animation when arriving from the casting screen; otherwise the default applies
        if (scope.initialState.destination.route == AppDestination.DivinationCasting.route) {
            return EnterTransition.None
        }
        return null
    }
}
