/*
 * Groups an onboarding element's title, illustration and background Ints with an accent color.
 */
package com.dalroza.zenora.feature.onboarding

import androidx.compose.ui.graphics.Color

internal data class ElementVisual(
    val title: Int,
    val illustration: Int,
    val background: Int,
    val accent: Color,
)
