/*
 * Supplies a navigation exit transition that slides the outgoing destination out toward the left.
 */
package com.dalroza.zenora.ui

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.core.tween
import androidx.navigation.NavBackStackEntry

private object LeftExitTransition : (AnimatedContentTransitionScope<NavBackStackEntry>) -> ExitTransition {
    override fun invoke(scope: AnimatedContentTransitionScope<NavBackStackEntry>): ExitTransition {
        // tween(320) runs 320 ms with the default easing; it matches LeftEnterTransition, while
        // the rightward pair uses 300 ms.
        return scope.slideOutOfContainer(
            towards = AnimatedContentTransitionScope.SlideDirection.Left,
            animationSpec = tween(320),
        )
    }
}
