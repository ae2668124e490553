/*
 * Supplies rememberSaveable with a fresh state holding an empty string, the value before any
 * submission.
 */
package com.dalroza.zenora.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object LastContentInitializer : () -> MutableState<String> {
    override fun invoke(): MutableState<String> = mutableStateOf("")
}
