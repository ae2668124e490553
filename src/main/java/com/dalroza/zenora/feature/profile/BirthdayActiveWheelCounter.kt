/*
 * Builds a callback that adds one to the counter on true and subtracts one on false, never going
 * below zero.
 */
package com.dalroza.zenora.feature.profile

import androidx.compose.runtime.MutableIntState

private fun birthdayActiveWheelCounter(activeWheelCount: MutableIntState): (Boolean) -> Unit = { active ->
    activeWheelCount.intValue = (activeWheelCount.intValue + if (active) 1 else -1).coerceAtLeast(0)
}
