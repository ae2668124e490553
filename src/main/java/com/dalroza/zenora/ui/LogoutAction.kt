/*
 * Builds a logout click action; the loggingOut flag blocks a second request while one runs, and
 * the result handler clears it.
 */
package com.dalroza.zenora.ui

import androidx.compose.runtime.MutableState

import com.dalroza.zenora.core.auth.AuthSessionManager

internal fun logoutAction(
    sessionManager: AuthSessionManager,
    loggingOut: MutableState<Boolean>
): () -> Unit = {
    if (!loggingOut.value) {
        loggingOut.value = true
        sessionManager.logoutCurrentDevice(logoutResultHandler(loggingOut))
    }
}
