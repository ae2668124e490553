/*
 * Supplies a navigation exit transition that slides the outgoing destination out toward the right.
 */
package com.dalroza.zenora.ui

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.core.tween
import androidx.navigation.NavBackStackEntry

private object RightExitTransition : (AnimatedContentTransitionScope<NavBackStackEntry>) -> ExitTransition {
    override fun invoke(scope: AnimatedContentTransitionScope<NavBackStackEntry>): ExitTransition {
        // tween(300) runs 300 ms with the default easing; it matches RightEnterTransition and is
        // 20 ms shorter than the leftward pair.
        return scope.slideOutOfContainer(
            towards = AnimatedContentTransitionScope.SlideDirection.Right,
            animationSpec = tween(300),
        )
    }
}
