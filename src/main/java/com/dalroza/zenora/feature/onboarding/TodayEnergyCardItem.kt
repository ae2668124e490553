/*
 * Wraps TodayEnergyCard for a list slot, passing today's reading through and adding the same 24dp
 * top gap the other card items use.
 */
package com.dalroza.zenora.feature.onboarding

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.dalroza.zenora.feature.profile.data.TodayEnergyReading

@Composable
internal fun TodayEnergyCardItem(
    today: TodayEnergyReading,
) {
    TodayEnergyCard(
        today = today,
        modifier = Modifier.padding(top = 24.dp),
    )
}
