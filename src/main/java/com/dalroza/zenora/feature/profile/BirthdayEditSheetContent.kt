/*
 * Lays out three equal-width wheels for a birthday's year, month and day, and writes each pick
 * straight into the caller's states. All three wheels share one callback that tallies their
 * reported activity in activeWheelCount.
 */
package com.dalroza.zenora.feature.profile

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import java.util.Calendar

@Composable
internal fun BirthdayWheelEditor(
    activeWheelCount: MutableIntState,
    now: Calendar,
    maxDay: Int,
    selectedDay: Int,
    year: MutableState<Int>,
    month: MutableState<Int>,
    day: MutableState<Int>,
) {
    // Adds one for each true and subtracts one for each false, so the tally returns to zero only
    // when every activation is matched by a deactivation. remember keeps one lambda across
    // recompositions.
    val onWheelActivity = remember<(Boolean) -> Unit> {
        { active -> activeWheelCount.intValue += if (active) 1 else -1 }
    }
    // Spans from 90 years back through the current year inclusive, giving 91 entries.
    val years = (now.get(Calendar.YEAR) - 90..now.get(Calendar.YEAR)).toList()
    val months = (1..12).toList()
    val days = (1..maxDay).toList()

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(172.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top,
    ) {
        WheelColumn(
            items = years,
            selected = year.value,
            label = { "${it}年" },
            onSelect = remember<(Int) -> Unit> { { year.value = it } },
            onActivity = onWheelActivity,
            modifier = Modifier.weight(1f),
        )
        WheelColumn(
            items = months,
            selected = month.value,
            label = { "${it}月" },
            onSelect = remember<(Int) -> Unit> { { month.value = it } },
            onActivity = onWheelActivity,
            modifier = Modifier.weight(1f),
        )
        // The highlight comes from selectedDay, not day.value, so the caller decides which day
        // shows while picks still land in day.
        WheelColumn(
            items = days,
            selected = selectedDay,
            label = { "${it}日" },
            onSelect = remember<(Int) -> Unit> { { day.value = it } },
            onActivity = onWheelActivity,
            modifier = Modifier.weight(1f),
        )
    }
}
