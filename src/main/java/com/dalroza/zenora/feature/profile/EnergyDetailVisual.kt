/*
 * Bundles two Int values and two Compose colors that style one energy detail visual.
 */
package com.dalroza.zenora.feature.profile

import androidx.compose.ui.graphics.Color

internal data class EnergyDetailVisual(
    val illustration: Int,
    val balanceBackground: Int,
    val barColor: Color,
    val accent: Color
)
