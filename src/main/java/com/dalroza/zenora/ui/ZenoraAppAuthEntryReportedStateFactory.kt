/*
 * Supplies a new Compose state for whether auth entry was reported, starting false.
 */
package com.dalroza.zenora.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object ZenoraAppAuthEntryReportedStateFactory : () -> MutableState<Boolean> {
    override fun invoke(): MutableState<Boolean> = mutableStateOf(false)
}
