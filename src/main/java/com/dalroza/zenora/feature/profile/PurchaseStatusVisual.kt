package com.dalroza.zenora.feature.profile

import androidx.compose.ui.graphics.Color

/**
 * The title and colour of a purchase status pill in the purchase history.
 */
internal data class PurchaseStatusVisual(
    val title: Int,
    val color: Color
)
