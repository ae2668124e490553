/*
 * Draws a magnifier glyph scaled to the DrawScope's size: a stroked lens circle and a handle line
 * with round caps. Both use black at 20% alpha and a 1.5 dp stroke, converted to pixels with the
 * scope's density.
 */
package com.dalroza.zenora.feature.onboarding

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.dp

internal object SearchIconDrawer : (DrawScope) -> Unit {
    override fun invoke(drawScope: DrawScope) {
        with(drawScope) {
            val searchIconColor = Color.Black.copy(alpha = 0.2f)
            val searchIconStroke = 1.5f
            // In a 40×40 box, the lens has radius 12.8 and is centred at (17.2, 17.2).
            drawCircle(
                color = searchIconColor,
                radius = size.minDimension * 0.32f,
                center = center.copy(x = size.width * 0.43f, y = size.height * 0.43f),
                style = Stroke(width = searchIconStroke.dp.toPx())
            )
            // The handle runs diagonally from 66% to 88% of each side. In a square box it starts
            // just outside the lens edge.
            drawLine(
                color = searchIconColor,
                start = center.copy(x = size.width * 0.66f, y = size.height * 0.66f),
                end = center.copy(x = size.width * 0.88f, y = size.height * 0.88f),
                strokeWidth = searchIconStroke.dp.toPx(),
                cap = StrokeCap.Round
            )
        }
    }
}
