/*
 * Creates the error message state, starting at null until something sets it.
 */
package com.dalroza.zenora.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal fun ErrorMessageState(): MutableState<String?> =
    mutableStateOf(null)
