/*
 * Wraps EnergyInsightCard with a 24dp top gap; only the accent colour of the element visual
 * reaches the card, alongside today's energy reading.
 */
package com.dalroza.zenora.feature.onboarding

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.dalroza.zenora.feature.profile.data.TodayEnergyReading

@Composable
internal fun EnergyInsightCardItem(
    today: TodayEnergyReading,
    visual: ElementVisual,
) {
    EnergyInsightCard(
        today = today,
        accent = visual.accent,
        modifier = Modifier.padding(top = 24.dp),
    )
}
