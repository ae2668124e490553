/*
 * Writes the selected minute into the shared minute state without checking its range.
 */
package com.dalroza.zenora.feature.profile

import androidx.compose.runtime.MutableState

internal class MinuteSetter(
    private val minute: MutableState<Int>,
) : (Int) -> Unit {
    override fun invoke(m: Int) {
        minute.value = m
    }
}
