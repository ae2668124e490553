/*
 * Shows the meditation recommendation card. The accent colour comes from the core element through
 * energyDetailVisual rather than from the caller. The meditation callback is forwarded unchanged.
 */
package com.dalroza.zenora.feature.profile

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class ProfileEnergyRecommendationCardItem(
    private val coreElement: String,
    private val onMeditation: () -> Unit,
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        EnergyRecommendationCard(
            accent = energyDetailVisual(coreElement).accent,
            onMeditation = onMeditation,
            modifier = Modifier.padding(start = 16.dp, top = 24.dp, end = 16.dp),
        )
    }
}
