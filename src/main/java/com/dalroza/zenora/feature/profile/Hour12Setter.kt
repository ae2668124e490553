/*
 * Writes the selected hour into the shared hour state without checking its range.
 */
package com.dalroza.zenora.feature.profile

import androidx.compose.runtime.MutableState

internal class Hour12Setter(
    private val hour12: MutableState<Int>,
) : (Int) -> Unit {
    override fun invoke(h: Int) {
        hour12.value = h
    }
}
