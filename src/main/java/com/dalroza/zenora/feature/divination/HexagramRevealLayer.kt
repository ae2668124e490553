/*
 * Graphics-layer block that moves and shrinks the hexagram as two animated values advance.
 * Completion progress slides it by the gap between the complete and reveal tops. The
 * interpretation transition adds a small upward nudge, a leftward shift when any line is changing,
 * and a slight uniform scale-down. All values are read inside the block on each layer pass.
 */
package com.dalroza.zenora.feature.divination

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.runtime.State
import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp

internal class HexagramRevealLayer(
    private val castingDensity: Density,
    private val interpretationTransition: Animatable<Float, AnimationVector1D>,
    private val completeHexagramTop: Float,
    private val revealHexagramTop: Float,
    private val completionProgress: State<Float>,
    private val lines: List<SixYaoLineKind>,
    private val castingScreenWidth: Float,
) : (GraphicsLayerScope) -> Unit {
    override fun invoke(graphicsLayer: GraphicsLayerScope) {
        // Both tops are treated as dp and converted to pixels: a gap of 100 at progress 0.5 gives
        // 50 dp, and the interpretation term adds up to 7 dp upward at transition 1.
        graphicsLayer.translationY =
            with(castingDensity) {
                (completeHexagramTop - revealHexagramTop).dp.toPx() *
                    completionProgress.value
            } + with(castingDensity) { (-7f).dp.toPx() } * interpretationTransition.value
        // With changing lines, shift left by a quarter of the usable width
        graphicsLayer.translationX =
            (if (lines.any { it.isChanging }) {
                -with(castingDensity) {
                        ((castingScreenWidth - 40f) / 4f).dp.toPx()
                    }
            } else {
                // With no changing line there is no horizontal move; with one, a width of 360
                // gives (360 - 40) / 4 = 80 dp to the left at full transition.
                0f
            }) * interpretationTransition.value
        // At transition 1 the scale is 1 - 0.0625 = 0.9375; scaleY copies scaleX so the aspect
        // ratio stays the same.
        graphicsLayer.scaleX = 1f - interpretationTransition.value * 0.0625f
        graphicsLayer.scaleY = graphicsLayer.scaleX
    }
}
