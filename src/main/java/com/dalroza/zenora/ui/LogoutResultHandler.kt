/*
 * Clears the logging-out flag on any result, success or failure.
 */
package com.dalroza.zenora.ui

import androidx.compose.runtime.MutableState

internal fun logoutResultHandler(loggingOut: MutableState<Boolean>): (Result<Unit>) -> Unit = {
    loggingOut.value = false
}
