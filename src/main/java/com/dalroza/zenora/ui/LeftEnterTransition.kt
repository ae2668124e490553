/*
 * Supplies a navigation enter transition that slides the incoming destination in toward the left.
 */
package com.dalroza.zenora.ui

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.core.tween
import androidx.navigation.NavBackStackEntry

private object LeftEnterTransition : (AnimatedContentTransitionScope<NavBackStackEntry>) -> EnterTransition {
    override fun invoke(scope: AnimatedContentTransitionScope<NavBackStackEntry>): EnterTransition {
        // tween(320) runs 320 ms with the default easing; it matches LeftExitTransition, while the
        // rightward pair uses 300 ms.
        return scope.slideIntoContainer(
            towards = AnimatedContentTransitionScope.SlideDirection.Left,
            animationSpec = tween(320),
        )
    }
}
