/*
 * Shows an EnergyRecommendationCard as a lazy-list item, passing the visual's accent and the
 * meditation callback through unchanged.
 */
package com.dalroza.zenora.feature.profile

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import kotlin.Unit

internal class ProfileEnergyRecommendationItem(
    private val visual: EnergyDetailVisual,
    private val onMeditation: () -> Unit
) {
    @Composable
    fun LazyItemScope.Content() {
        val ev = visual
        // Top padding is 24.dp here, not the 32.dp the other energy cards use.
        EnergyRecommendationCard(
            accent = ev.accent,
            onMeditation = onMeditation,
            modifier = Modifier.padding(start = 32.dp, top = 24.dp, end = 32.dp)
        )
    }
}
