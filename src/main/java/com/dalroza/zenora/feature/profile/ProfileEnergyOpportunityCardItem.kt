/*
 * Shows the opportunity card as one row of a lazy list. The fixed opportunity icon and the
 * localized title go with the reading's opportunity text, and DeepReadingCard draws them in the
 * caller's accent and icon background. It uses the same 16dp side and 24dp top padding as the
 * other card items, so these rows are spaced evenly.
 */
package com.dalroza.zenora.feature.profile

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.dalroza.zenora.R
import com.dalroza.zenora.feature.profile.data.TodayEnergyDeepReading

internal class ProfileEnergyOpportunityCardItem(
    private val loadedReading: TodayEnergyDeepReading,
    private val accent: androidx.compose.ui.graphics.Color,
    private val iconBackground: androidx.compose.ui.graphics.Color,
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        DeepReadingCard(
            icon = R.drawable.profile_energy_opportunity_icon,
            title = stringResource(R.string.profile_energy_opportunity),
            body = loadedReading.opportunity,
            accent = accent,
            iconBackground = iconBackground,
            modifier = Modifier.padding(start = 16.dp, top = 24.dp, end = 16.dp),
        )
    }
}
