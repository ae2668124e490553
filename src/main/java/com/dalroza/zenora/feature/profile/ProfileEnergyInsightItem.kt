/*
 * Renders today's loaded reading as an EnergyInsightNeedCard lazy-list item, taking only the
 * accent from the visual and leaving its other fields unused here.
 */
package com.dalroza.zenora.feature.profile

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.dalroza.zenora.feature.profile.data.TodayEnergyReading

internal class ProfileEnergyInsightItem(
    private val loadedReading: TodayEnergyReading,
    private val visual: EnergyDetailVisual
) {
    @Composable
    fun LazyItemScope.Content() {
        val reading = loadedReading
        val ev = visual
        // The visual's accent is passed in as accentVisible, and the padding leaves the bottom
        // edge at zero.
        EnergyInsightNeedCard(
            reading = reading,
            accentVisible = ev.accent,
            modifier = Modifier.padding(start = 32.dp, top = 32.dp, end = 32.dp)
        )
    }
}
