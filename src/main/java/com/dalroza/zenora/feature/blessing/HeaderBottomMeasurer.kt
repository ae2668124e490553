package com.dalroza.zenora.feature.blessing

import androidx.compose.runtime.MutableState
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.positionInParent
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp

// Stores the bottom edge of the header, relative to its parent, in dp.
internal class HeaderBottomMeasurer(
    private val density: Density,
    private val headerBottom: MutableState<Dp>,
) : (LayoutCoordinates) -> Unit {
    /**
     * The top offset plus the height gives the bottom edge; e.g. y 40px + height 120px at density
     * 2 is 80dp.
     */
    override fun invoke(coordinates: LayoutCoordinates) {
        headerBottom.value = with(density) { (coordinates.positionInParent().y + coordinates.size.height).toDp() }
    }
}
