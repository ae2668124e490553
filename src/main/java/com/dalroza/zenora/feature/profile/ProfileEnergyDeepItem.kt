/*
 * Shows DeepEnergyEntry as a lazy-list item, passing the premium flag and the deep-reading
 * callback through unchanged.
 */
package com.dalroza.zenora.feature.profile

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import kotlin.Unit

internal class ProfileEnergyDeepItem(
    private val isPremium: Boolean,
    private val onDeepReading: () -> Unit
) {
    @Composable
    fun LazyItemScope.Content() {
        // Only top padding is set here, unlike the side-padded energy cards.
        DeepEnergyEntry(
            isPremium = isPremium,
            onDeepReading = onDeepReading,
            modifier = Modifier.padding(top = 32.dp)
        )
    }
}
