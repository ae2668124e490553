/*
 * Returns a callback that writes each chosen day into the given state.
 */
package com.dalroza.zenora.feature.profile

import androidx.compose.runtime.MutableState

private fun birthdayDaySetter(day: MutableState<Int>): (Int) -> Unit = { value ->
    day.value = value
}
