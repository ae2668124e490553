/*
 * Draws a magnifier icon scaled to the draw area: a stroked ring and a diagonal handle in
 * translucent black, both 1.6 dp wide.
 */
package com.dalroza.zenora.feature.profile

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.dp

object SearchIconDrawer : (DrawScope) -> Unit {
    override fun invoke(scope: DrawScope) {
        with(scope) {
            val strokeColor = Color.Black.copy(alpha = 0.36f)
            // On a 24 by 24 px area, the ring's center is (10.32, 10.32) and its radius is 7.68,
            // since the radius uses the smaller side.
            drawCircle(
                color = strokeColor,
                radius = size.minDimension * 0.32f,
                center = Offset(size.width * 0.43f, size.height * 0.43f),
                style = Stroke(width = 1.6.dp.toPx()),
            )
            // The handle runs from 66% to 94% of each side, starting just outside the ring toward
            // the bottom-right corner.
            drawLine(
                color = strokeColor,
                start = Offset(size.width * 0.66f, size.height * 0.66f),
                end = Offset(size.width * 0.94f, size.height * 0.94f),
                strokeWidth = 1.6.dp.toPx(),
            )
        }
    }
}
