/*
 * Draws a 28dp speech-input row with a cancel button, an animated voice-level graphic and a stop
 * button. The caller's level is clamped, then eased over 120 ms. An endless transition sweeps a
 * phase through one sine cycle every 1100 ms. Both animated values are read in the Canvas draw
 * block, so the graphic updates as they change. Both buttons go through one private helper that
 * sets the screen-reader label and centers the icon. Clicks only call the caller's callbacks, and
 * the composable keeps no state beyond these two animations.
 */
package com.dalroza.zenora.core.designsystem

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material.icons.rounded.Stop
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import com.dalroza.zenora.R
import com.dalroza.zenora.ui.theme.ZenoraTextPrimary
import kotlin.math.PI
import kotlin.math.max
import kotlin.math.sin

@Composable
fun AppSpeechInputBar(
    level: Float,
    onCancel: () -> Unit,
    onStop: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Clamping to 0.05..1 keeps the animation target in range for any input, so 1.4 eases toward 1
    // and a negative value eases toward 0.05.
    val smoothedLevel by animateFloatAsState(
        targetValue = level.coerceIn(0.05f, 1f),
        animationSpec = tween(durationMillis = 120),
        label = "speech-level"
    )
    val infiniteTransition = rememberInfiniteTransition(label = "speech-wave")
    // Sine has the same value at 0 and 2π, so with linear easing the restart of each cycle causes
    // no visible jump.
    val phase by infiniteTransition.animateFloat(
        initialValue = 0f,
        targetValue = (2 * PI).toFloat(),
        animationSpec = infiniteRepeatable(animation = tween(durationMillis = 1100, easing = LinearEasing)),
        label = "speech-wave-phase"
    )

    Row(
        modifier = modifier
            .fillMaxWidth()
            .height(28.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        SpeechControlButton(
            accessibilityLabel = stringResource(R.string.speech_input_cancel),
            onClick = onCancel
        ) {
            // The description is left null because the label is set on the surrounding button's
            // semantics.
            Icon(
                imageVector = Icons.Rounded.Close,
                contentDescription = null,
                modifier = Modifier.size(14.dp),
                tint = ZenoraTextPrimary
            )
        }

        Canvas(
            modifier = Modifier
                .weight(1f)
                .height(26.dp)
        ) {
            val dotColor = ZenoraTextPrimary.copy(alpha = 0.16f)
            val activeColor = ZenoraTextPrimary.copy(alpha = 0.42f)
            // Dotted guide line across the left part of the canvas
            val dotRadius = 3.dp.toPx() / 2f
            val dotSpacing = 7.dp.toPx()
            var x = 2.dp.toPx()
            // The dots stop short of 74% of the width, so on a 300px canvas the last dot sits
            // before 222px.
            val guideLimit = size.width * 0.74f
            while (x < guideLimit) {
                drawCircle(
                    color = dotColor,
                    radius = dotRadius,
                    center = Offset(x, size.height / 2f)
                )
                x += dotSpacing
            }

            // Right-aligned level bars, tallest in the middle and animated by the phase
            val bars = 10
            val barWidth = 3.dp.toPx()
            val spacing = 3.dp.toPx()
            val totalWidth = bars * barWidth + (bars - 1) * spacing
            // The bar group is placed 2dp from the right edge, and the max with 0 stops it from
            // starting left of the canvas when the canvas is too narrow.
            val startX = max(0f, size.width - totalWidth - 2.dp.toPx())
            val maxHeight = size.height - 2.dp.toPx()
            // The 0.12 floor keeps the bars moving even when the input is silent.
            val activeLevel = max(0.12f, smoothedLevel)

            repeat(bars) { index ->
                val envelope = sin(PI * index / (bars - 1).coerceAtLeast(1)).toFloat()
                // This factor swings between 0.44 and 1. Each bar's 0.78 rad offset makes the wave
                // appear to travel along the row.
                val waveMotion = 0.72f + 0.28f * sin(phase + index * 0.78f)
                // At density 1, maxHeight is 24px. A middle bar at level 1 and peak wave is 24 ×
                // (0.18 + 0.72 × 0.985) ≈ 21.3px. An end bar at the wave's low point is 24 × 0.18
                // × 0.44 ≈ 1.9px, raised to the 4px floor.
                val barHeight = max(4.dp.toPx(), maxHeight * (0.18f + activeLevel * 0.72f * envelope) * waveMotion)
                val left = startX + index * (barWidth + spacing)
                // Each bar is centered on the canvas's vertical midline, and a corner radius of
                // half the width rounds its ends fully.
                drawRoundRect(
                    color = activeColor,
                    topLeft = Offset(left, size.height / 2f - barHeight / 2f),
                    size = Size(barWidth, barHeight),
                    cornerRadius = CornerRadius(barWidth / 2f, barWidth / 2f)
                )
            }
        }

        SpeechControlButton(
            accessibilityLabel = stringResource(R.string.speech_input_stop),
            onClick = onStop
        ) {
            Icon(
                imageVector = Icons.Rounded.Stop,
                contentDescription = null,
                modifier = Modifier.size(12.dp),
                tint = ZenoraTextPrimary
            )
        }
    }
}

@Composable
private fun SpeechControlButton(
    accessibilityLabel: String,
    onClick: () -> Unit,
    content: @Composable () -> Unit
) {
    Surface(
        onClick = onClick,
        shape = CircleShape,
        color = Color(0xFFF0F0F0),
        contentColor = ZenoraTextPrimary.copy(alpha = 0.55f),
        tonalElevation = 0.dp,
        shadowElevation = 0.dp,
        modifier = Modifier
            .size(28.dp)
            .semantics(mergeDescendants = false) {
                // The label is attached to the clickable surface itself, so accessibility services
                // read it from the button rather than from the icon.
                contentDescription = accessibilityLabel
            }
    ) {
        Box(contentAlignment = Alignment.Center) {
            content()
        }
    }
}
