/*
 * Graphics-layer block with the same fade rule as InterpretationAlphaFade: alpha is one minus the
 * interpretation transition value, so 0.4 gives alpha 0.6.
 */
package com.dalroza.zenora.feature.divination

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.ui.graphics.GraphicsLayerScope

internal class InterpretationAlphaFadeSecond(
    private val interpretationTransition: Animatable<Float, AnimationVector1D>,
) : (GraphicsLayerScope) -> Unit {
    override fun invoke(graphicsLayer: GraphicsLayerScope) {
        graphicsLayer.alpha = 1f - interpretationTransition.value
    }
}
