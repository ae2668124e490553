/*
 * Callable that writes the first value of the option pair into selected; the second value goes
 * unread.
 */
package com.dalroza.zenora.feature.profile

import androidx.compose.runtime.MutableState

internal class GenderOptionSelect(
    private val option: Pair<Int, Int>,
    private val selected: MutableState<Int>,
) : () -> Unit {
    override fun invoke() {
        selected.value = option.first
    }
}
