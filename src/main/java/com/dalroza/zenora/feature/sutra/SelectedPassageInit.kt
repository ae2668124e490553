/*
 * Returns a new mutable Compose integer state, starting at zero, on every invocation.
 */
package com.dalroza.zenora.feature.sutra

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.mutableIntStateOf

internal object SelectedPassageInit : () -> MutableIntState {
    override fun invoke(): MutableIntState =
        mutableIntStateOf(0)
}
