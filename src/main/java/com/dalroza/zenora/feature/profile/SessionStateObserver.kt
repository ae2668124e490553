/*
 * Session callback that mirrors the manager's current user into shared user state.
 */
package com.dalroza.zenora.feature.profile

import androidx.compose.runtime.MutableState

import com.dalroza.zenora.core.auth.AuthSessionManager
import com.dalroza.zenora.core.user.UserProfile

internal class SessionStateObserver(
    private val sessionManager: AuthSessionManager,
    private val user: MutableState<UserProfile?>,
) : (AuthSessionManager.State) -> Unit {
    override fun invoke(state: AuthSessionManager.State) {
        // Ignores the passed state and reads the user from the manager instead.
        user.value = sessionManager.currentUser
    }
}
