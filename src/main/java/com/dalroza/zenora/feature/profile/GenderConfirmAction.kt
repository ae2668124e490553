/*
 * Callable that reads selected at invoke time, not when built, and passes that value to onConfirm.
 */
package com.dalroza.zenora.feature.profile

import androidx.compose.runtime.MutableState

internal class GenderConfirmAction(
    private val onConfirm: (Int) -> Unit,
    private val selected: MutableState<Int>,
) : () -> Unit {
    override fun invoke() {
        onConfirm(selected.value)
    }
}
