/*
 * Graphics-layer block that fades content out as the interpretation transition runs, with alpha 1
 * at value 0 and fully transparent at value 1.
 */
package com.dalroza.zenora.feature.divination

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.ui.graphics.GraphicsLayerScope

internal class InterpretationAlphaFade(private val interpretationTransition: Animatable<Float, AnimationVector1D>) :
    (GraphicsLayerScope) -> Unit {
    override fun invoke(graphicsLayer: GraphicsLayerScope) {
        graphicsLayer.alpha = 1f - interpretationTransition.value
    }
}
