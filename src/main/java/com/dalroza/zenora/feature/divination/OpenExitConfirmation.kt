package com.dalroza.zenora.feature.divination

import androidx.compose.runtime.MutableState

/**
 * Raises the exit confirmation flag; calling it again keeps it true.
 */
internal class OpenExitConfirmation(private val showExitConfirmation: MutableState<Boolean>) :
    () -> Unit {
    override fun invoke() {
        showExitConfirmation.value = true
    }
}
