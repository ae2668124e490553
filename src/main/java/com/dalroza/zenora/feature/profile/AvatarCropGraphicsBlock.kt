/*
 * Applies the avatar crop's zoom and pan state to a graphics layer, using one zoom value to scale
 * both axes and the offset to translate.
 */
package com.dalroza.zenora.feature.profile

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.GraphicsLayerScope

internal class AvatarCropGraphicsBlock(
    private val zoom: MutableState<Float>,
    private val offset: MutableState<Offset>,
) : (GraphicsLayerScope) -> Unit {
    override fun invoke(graphicsLayer: GraphicsLayerScope) {
        // Values are read each time the block runs, so the layer follows the current state.
        graphicsLayer.scaleX = zoom.value
        graphicsLayer.scaleY = zoom.value
        graphicsLayer.translationX = offset.value.x
        graphicsLayer.translationY = offset.value.y
    }
}
