/*
 * A factory whose every call returns a new MutableState that starts at false.
 */
package com.dalroza.zenora.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

private object DeleteFailedState : () -> MutableState<Boolean> {
    override fun invoke(): MutableState<Boolean> = mutableStateOf(false)
}
