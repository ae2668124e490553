package com.dalroza.zenora.feature.profile

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.dalroza.zenora.R
import com.dalroza.zenora.feature.profile.data.TodayEnergyDeepReading

/** Lazy list item with the reason card of the deep reading. */
internal fun deepReasonCardItem(
    reading: TodayEnergyDeepReading,
    accent: Color,
    iconBackground: Color,
): @Composable LazyItemScope.() -> Unit = {
    DeepReadingCard(
        icon = R.drawable.profile_energy_reason_icon,
        title = stringResource(R.string.profile_energy_reason),
        body = reading.reason,
        accent = accent,
        iconBackground = iconBackground,
        modifier = Modifier.padding(start = 16.dp, top = 24.dp, end = 16.dp),
    )
}
