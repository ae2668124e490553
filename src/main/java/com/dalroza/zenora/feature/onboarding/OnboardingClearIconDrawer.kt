/*
 * Draws a round clear button: a translucent black disc filling the canvas, crossed by a white X.
 */
package com.dalroza.zenora.feature.onboarding

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.unit.dp

internal object OnboardingClearIconDrawer : (DrawScope) -> Unit {
    override fun invoke(canvas: DrawScope) {
        canvas.drawCircle(color = Color.Black.copy(alpha = 0.72f))
        // Inset of each X arm from the edges, 32% of the shorter side. On a 50 px square f is 16,
        // so the first stroke runs from (16,16) to (34,34).
        val f = canvas.size.minDimension * 0.32f

        canvas.drawLine(
            color = Color.White,
            start = Offset(f, f),
            end = Offset(canvas.size.width - f, canvas.size.height - f),
            strokeWidth = with(canvas) { 1.4.dp.toPx() },
            cap = StrokeCap.Round
        )

        // Mirrors the first diagonal, running top-right to bottom-left.
        canvas.drawLine(
            color = Color.White,
            start = Offset(canvas.size.width - f, f),
            end = Offset(f, canvas.size.height - f),
            strokeWidth = with(canvas) { 1.4.dp.toPx() },
            cap = StrokeCap.Round
        )
    }
}
