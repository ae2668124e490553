/*
 * Renders a loaded TodayEnergyReading as a TodayEnergyVisualCard lazy-list item; the reading is
 * fixed at construction.
 */
package com.dalroza.zenora.feature.profile

import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.dalroza.zenora.feature.profile.data.TodayEnergyReading

internal class ProfileEnergyReadingItem(
    private val loadedReading: TodayEnergyReading
) {
    @Composable
    fun LazyItemScope.Content() {
        val reading = loadedReading
        // heightIn sets only a 280.dp floor, so the card can grow taller with its content, unlike
        // the fixed-height balance card.
        TodayEnergyVisualCard(
            reading = reading,
            modifier = Modifier.padding(start = 32.dp, top = 32.dp, end = 32.dp).heightIn(min = 280.dp)
        )
    }
}
