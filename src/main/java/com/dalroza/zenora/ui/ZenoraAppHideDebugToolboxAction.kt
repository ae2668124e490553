/*
 * Callback that hides the debug toolbox by setting its shared visibility flag to false.
 */
package com.dalroza.zenora.ui

import androidx.compose.runtime.MutableState

internal class ZenoraAppHideDebugToolboxAction(
    private val showsDebugToolboxState: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showsDebugToolboxState.value = false
    }
}
