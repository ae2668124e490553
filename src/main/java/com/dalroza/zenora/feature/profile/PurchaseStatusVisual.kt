package com.dalroza.zenora.feature.profile

import androidx.compose.ui.graphics.Color

/**
 * Private top-level class, so only code in this file can use it.
 */
private data class PurchaseStatusVisual(
    val title: Int,
    val color: Color
)
