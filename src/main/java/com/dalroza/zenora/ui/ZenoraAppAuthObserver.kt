/*
 * Session-state listener that copies each new state and the manager's current user into Compose
 * state.
 */
package com.dalroza.zenora.ui

import androidx.compose.runtime.MutableState

import com.dalroza.zenora.core.auth.AuthSessionManager
import com.dalroza.zenora.core.user.UserProfile

internal class ZenoraAppAuthObserver(
    private val sessionManager: AuthSessionManager,
    private val authState: MutableState<AuthSessionManager.State>,
    private val currentUser: MutableState<UserProfile?>,
) : (AuthSessionManager.State) -> Unit {
    override fun invoke(it: AuthSessionManager.State) {
        authState.value = it
        // The user is read again on each change, so it matches the state just stored.
        currentUser.value = sessionManager.currentUser
    }
}
