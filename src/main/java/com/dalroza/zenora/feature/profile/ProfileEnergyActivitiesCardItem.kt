/*
 * Shows the activities section as one row of a lazy list. It passes the stored reading, core
 * element and accent unchanged to DeepActivitiesCard, with 16dp padding at the sides and 24dp on
 * top.
 */
package com.dalroza.zenora.feature.profile

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.dalroza.zenora.feature.profile.data.TodayEnergyDeepReading

internal class ProfileEnergyActivitiesCardItem(
    private val loadedReading: TodayEnergyDeepReading,
    private val coreElement: String,
    private val accent: androidx.compose.ui.graphics.Color,
) {
    /**
     * Because this is an extension on LazyItemScope, it can only be called where that scope is the
     * receiver, such as inside an item block.
     */
    @Composable
    operator fun LazyItemScope.invoke() {
        DeepActivitiesCard(
            reading = loadedReading,
            coreElement = coreElement,
            accent = accent,
            modifier = Modifier.padding(start = 16.dp, top = 24.dp, end = 16.dp),
        )
    }
}
