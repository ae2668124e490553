/*
 * Creates the generating flag state, starting at false until changed.
 */
package com.dalroza.zenora.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal fun GeneratingState(): MutableState<Boolean> =
    mutableStateOf(false)
