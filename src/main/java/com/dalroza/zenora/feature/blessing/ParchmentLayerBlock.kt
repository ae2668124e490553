/*
 * Applies a fixed scale, vertical offset and alpha to a Compose graphics layer.
 */
package com.dalroza.zenora.feature.blessing

import androidx.compose.ui.graphics.GraphicsLayerScope

internal class ParchmentLayerBlock(private val scale: Float, private val parchmentOffset: Float, private val parchmentAlpha: Float) : (GraphicsLayerScope) -> Unit {
    override fun invoke(graphicsLayer: GraphicsLayerScope) {
        // One scale value goes on both axes, so the aspect ratio is kept.
        graphicsLayer.scaleX = scale
        graphicsLayer.scaleY = scale
        graphicsLayer.translationY = parchmentOffset
        graphicsLayer.alpha = parchmentAlpha
    }
}
