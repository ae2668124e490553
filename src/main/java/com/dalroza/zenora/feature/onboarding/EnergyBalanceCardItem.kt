/*
 * Wraps EnergyBalanceCard for a list slot, passing the profile and element visual through
 * unchanged and adding only a 24dp top gap.
 */
package com.dalroza.zenora.feature.onboarding

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.dalroza.zenora.feature.profile.data.EnergyProfile

@Composable
internal fun EnergyBalanceCardItem(
    profile: EnergyProfile,
    visual: ElementVisual,
) {
    EnergyBalanceCard(
        profile = profile,
        visual = visual,
        modifier = Modifier.padding(top = 24.dp),
    )
}
