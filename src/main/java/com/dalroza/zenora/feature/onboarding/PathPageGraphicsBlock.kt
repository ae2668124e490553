/*
 * Graphics-layer block that scales a page evenly by scale around its top-center point, so the top
 * edge stays put. It then shifts the page down by topCorrection, converted to pixels using the
 * layer's density.
 */
package com.dalroza.zenora.feature.onboarding

import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.unit.Dp

internal class PathPageGraphicsBlock(
    private val scale: Float,
    private val topCorrection: Dp
)  : Function1<GraphicsLayerScope, Unit> {
    override operator fun invoke(layerScope: GraphicsLayerScope) {
        layerScope.scaleX = scale
        layerScope.scaleY = scale
        layerScope.translationY = with(layerScope) { topCorrection.toPx() }
        layerScope.transformOrigin = TransformOrigin(0.5f, 0f)
    }
}
