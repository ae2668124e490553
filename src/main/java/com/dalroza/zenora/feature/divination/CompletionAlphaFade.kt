/*
 * Graphics-layer block that fades content out as completion progress rises, for example alpha 0.75
 * at progress 0.25 and 0 at progress 1.
 */
package com.dalroza.zenora.feature.divination

import androidx.compose.runtime.State
import androidx.compose.ui.graphics.GraphicsLayerScope

internal class CompletionAlphaFade(private val completionProgress: State<Float>) :
    (GraphicsLayerScope) -> Unit {
    override fun invoke(graphicsLayer: GraphicsLayerScope) {
        graphicsLayer.alpha = 1f - completionProgress.value
    }
}
