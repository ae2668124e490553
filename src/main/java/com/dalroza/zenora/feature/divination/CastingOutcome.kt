/*
 * Pairs one cast's coin faces and resulting line kind with its own reveal animation, starting at
 * zero.
 */
package com.dalroza.zenora.feature.divination

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D

internal class CastingOutcome(
    val coins: List<Boolean>,
    val line: SixYaoLineKind
) {
    val reveal: Animatable<Float, AnimationVector1D> = Animatable(0f)
}
