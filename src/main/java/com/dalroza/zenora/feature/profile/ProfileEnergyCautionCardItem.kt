/*
 * Shows the caution card as one row of a lazy list. The fixed attention icon and the localized
 * caution title go with the reading's caution text, and the caller's accent and icon background
 * supply the colours. DeepReadingCard draws the result. The opportunity card item follows the same
 * pattern and differs only in its icon, title and body.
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

internal class ProfileEnergyCautionCardItem(
    private val loadedReading: TodayEnergyDeepReading,
    private val accent: androidx.compose.ui.graphics.Color,
    private val iconBackground: androidx.compose.ui.graphics.Color,
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        DeepReadingCard(
            icon = R.drawable.profile_energy_attention_icon,
            title = stringResource(R.string.profile_energy_caution),
            body = loadedReading.caution,
            accent = accent,
            iconBackground = iconBackground,
            modifier = Modifier.padding(start = 16.dp, top = 24.dp, end = 16.dp),
        )
    }
}
