/*
 * Factory that creates a new mutable int state on each call, starting at index 0.
 */
package com.dalroza.zenora.ui

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.mutableIntStateOf

internal object SelectedTabState : () -> MutableIntState {
    override operator fun invoke(): MutableIntState = mutableIntStateOf(0)
}
