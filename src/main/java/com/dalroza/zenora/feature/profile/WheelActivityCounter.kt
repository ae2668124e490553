package com.dalroza.zenora.feature.profile

import androidx.compose.runtime.MutableIntState

private class WheelActivityCounter(
    private val activeWheelCount: MutableIntState,
) : (Boolean) -> Unit {
    // Counts wheels currently being scrolled; never drops below zero
    override fun invoke(increment: Boolean) {
        // For example, a decrement at 0 stays at 0, and one later increment makes 1.
        activeWheelCount.intValue = (activeWheelCount.intValue + if (increment) 1 else -1).coerceAtLeast(0)
    }
}
