/*
 * No-argument callback that hides the exit confirmation by setting its shared flag to false.
 */
package com.dalroza.zenora.feature.divination

import androidx.compose.runtime.MutableState

internal class DismissExitConfirmation(private val showExitConfirmation: MutableState<Boolean>) :
    () -> Unit {
    override fun invoke() {
        showExitConfirmation.value = false
    }
}
