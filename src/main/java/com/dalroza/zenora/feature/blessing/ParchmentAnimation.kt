/*
 * Runs the parchment's exit on the caller's coroutine scope: the offset moves to exitOffset while
 * alpha drops to 0.18, both over four seconds.
 */
package com.dalroza.zenora.feature.blessing

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

// Slides the parchment out and fades it at the same time.
internal fun CoroutineScope.animateParchment(parchmentOffset: Animatable<Float, AnimationVector1D>, exitOffset: Float, parchmentAlpha: Animatable<Float, AnimationVector1D>) {
    // async starts each animation without waiting, so the function returns at once and both run in
    // parallel; neither result is awaited.
    async { parchmentOffset.animateTo(targetValue = exitOffset, animationSpec = tween(durationMillis = 4_000, delayMillis = 0)) }
    // Fades to 0.18 rather than zero, leaving the parchment faintly visible; the matching duration
    // keeps the fade in step with the slide.
    async { parchmentAlpha.animateTo(targetValue = 0.18f, animationSpec = tween(durationMillis = 4_000, delayMillis = 0)) }
}
