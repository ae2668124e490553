/*
 * Lays out three equal-width wheels in a 172dp-tall row for picking a 12-hour birth time: hour,
 * minute, then AM or PM. Each wheel writes its pick straight into one of the caller's state
 * holders through a remembered setter. All three wheels report activity to one shared lambda that
 * moves activeWheelCount up by one for each true report and down by one for each false report.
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

/** Hour, minute and AM/PM wheels of the birth time sheet, sharing one wheel-activity counter. */
@Composable
internal fun BirthTimeWheelsRow(
    activeWheelCount: MutableIntState,
    hour12: MutableState<Int>,
    minute: MutableState<Int>,
    period: MutableState<String>,
) {
    // Remembered once, so every recomposition hands all three wheels the same lambda. The count is
    // floored at zero, so a false report at 0 leaves 0 rather than -1.
    val onWheelActivity = remember {
        { active: Boolean ->
            activeWheelCount.intValue = (activeWheelCount.intValue + if (active) 1 else -1).coerceAtLeast(0)
        }
    }
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(172.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // Hours run 1 to 12 with no 0, which suits the separate AM/PM wheel.
        WheelColumn(
            items = (1..12).toList(),
            selected = hour12.value,
            label = HourText,
            onSelect = remember { Hour12Setter(hour12) },
            onActivity = onWheelActivity,
            modifier = Modifier.weight(1f),
        )
        WheelColumn(
            items = (0..59).toList(),
            selected = minute.value,
            label = MinuteText,
            onSelect = remember { MinuteSetter(minute) },
            onActivity = onWheelActivity,
            modifier = Modifier.weight(1f),
        )
        WheelColumn(
            items = listOf("AM", "PM"),
            selected = period.value,
            label = IdentityString,
            onSelect = remember { PeriodSetter(period) },
            onActivity = onWheelActivity,
            modifier = Modifier.weight(1f),
        )
    }
}
