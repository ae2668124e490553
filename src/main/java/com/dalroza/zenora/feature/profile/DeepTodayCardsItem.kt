package com.dalroza.zenora.feature.profile

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.dalroza.zenora.feature.profile.data.TodayEnergyDeepReading

/** Lazy list item showing the cards of today's deep reading. */
internal fun deepTodayCardsItem(
    reading: TodayEnergyDeepReading,
): @Composable LazyItemScope.() -> Unit = {
    DeepTodayCards(
        reading = reading,
        modifier = Modifier.padding(horizontal = 16.dp),
    )
}
