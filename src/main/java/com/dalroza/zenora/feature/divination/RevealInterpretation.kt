/*
 * Suspending step that plays the interpretation transition from 0 to 1 over 460 ms with
 * fast-out-slow-in easing. Only after that does it clear the submitting flag and hand the input to
 * onCompleted.
 */
package com.dalroza.zenora.feature.divination

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.runtime.MutableState

internal suspend fun revealInterpretation(
    interpretationTransition: Animatable<Float, AnimationVector1D>,
    onCompleted: (DivinationInterpretationInput) -> Unit,
    input: DivinationInterpretationInput,
    submitting: MutableState<Boolean>,
) {
    // Snapping first makes the animation always start from zero, even if an earlier run left the
    // value at 1.
    interpretationTransition.snapTo(0f)
    interpretationTransition.animateTo(
        targetValue = 1f,
        animationSpec = tween(durationMillis = 460, easing = FastOutSlowInEasing),
    )
    // Reached only after animateTo returns; if the coroutine is cancelled mid-animation,
    // submitting stays set and onCompleted is never called.
    submitting.value = false
    onCompleted(input)
}
