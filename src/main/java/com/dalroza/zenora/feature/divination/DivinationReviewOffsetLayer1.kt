/*
 * Builds a graphics-layer block that shifts content up by the keyboard avoidance offset, so an
 * offset of 120f gives translationY -120f.
 */
package com.dalroza.zenora.feature.divination

import androidx.compose.runtime.State
import androidx.compose.ui.graphics.GraphicsLayerScope

internal fun DivinationReviewOffsetLayer1(
    keyboardAvoidanceOffset: State<Float>,
): GraphicsLayerScope.() -> Unit =
    { translationY = -keyboardAvoidanceOffset.value }
