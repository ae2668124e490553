/*
 * Renders a loaded EnergyProfile with its EnergyDetailVisual as one lazy-list item; both are fixed
 * at construction, so new data needs a new item instance.
 */
package com.dalroza.zenora.feature.profile

import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.dalroza.zenora.feature.profile.data.EnergyProfile

internal class ProfileEnergyBalanceItem(
    private val loadedProfile: EnergyProfile,
    private val visual: EnergyDetailVisual
) {
    @Composable
    fun LazyItemScope.Content() {
        val profile = loadedProfile
        val ev = visual
        // Padding comes before height, so the card itself is 302.dp tall and the item adds 32.dp
        // of space above it.
        EnergyBalanceCard(
            profile = profile,
            visual = ev,
            modifier = Modifier.padding(start = 32.dp, top = 32.dp, end = 32.dp).height(302.dp)
        )
    }
}
