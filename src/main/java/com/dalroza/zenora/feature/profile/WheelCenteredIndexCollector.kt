/*
 * Forwards each scroll-activity flag to the wheel's activity callback and, once scrolling stops,
 * selects the value at the centered index.
 */
package com.dalroza.zenora.feature.profile

import androidx.compose.runtime.State
import kotlinx.coroutines.flow.FlowCollector

internal class WheelCenteredIndexCollector<T>(
    private val values: List<T>,
    private val currentActivityCallback: State<(Boolean) -> Unit>,
    private val currentOnSelect: State<(T) -> Unit>,
    private val centeredIndex: State<Int>,
) : FlowCollector<Boolean> {

    override suspend fun emit(value: Boolean) {
        currentActivityCallback.value(value)
        // Skipped for empty values; otherwise centeredIndex must lie within values.
        if (!value && values.isNotEmpty()) {
            currentOnSelect.value(values[centeredIndex.value])
        }
    }
}
