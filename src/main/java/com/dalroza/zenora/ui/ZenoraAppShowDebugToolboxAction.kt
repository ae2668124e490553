package com.dalroza.zenora.ui

import androidx.compose.runtime.MutableState

internal class ZenoraAppShowDebugToolboxAction(
    private val showsDebugToolboxState: MutableState<Boolean>,
) : () -> Unit {
    /**
     * Only sets the flag; whoever reads it decides whether to show the toolbox.
     */
    override fun invoke() {
        showsDebugToolboxState.value = true
    }
}
