/*
 * Returns a callback that writes each chosen year into the given state.
 */
package com.dalroza.zenora.feature.profile

import androidx.compose.runtime.MutableState

private fun birthdayYearSetter(year: MutableState<Int>): (Int) -> Unit = { value ->
    year.value = value
}
