/*
 * Returns a callback that writes each chosen month into the given state.
 */
package com.dalroza.zenora.feature.profile

import androidx.compose.runtime.MutableState

private fun birthdayMonthSetter(month: MutableState<Int>): (Int) -> Unit = { value ->
    month.value = value
}
