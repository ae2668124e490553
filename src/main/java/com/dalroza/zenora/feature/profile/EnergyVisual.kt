/*
 * Holds the styling for one energy visual: four Int values, a background alpha, a Dp offset for
 * centering the illustration, and gradient colors.
 */
package com.dalroza.zenora.feature.profile

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp

internal data class EnergyVisual(
    val background: Int,
    val illustration: Int,
    val title: Int,
    val description: Int,
    val backgroundAlpha: Float,
    val illustrationCenterOffset: Dp,
    val gradientColors: List<Color>
)
