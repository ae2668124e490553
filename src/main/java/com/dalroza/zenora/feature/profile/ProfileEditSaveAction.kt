/*
 * Starts a nickname update through the session manager and marks the screen busy until
 * ProfileEditUpdateCallback runs. The two share their states: this action sets busy and clears the
 * error, and the callback clears busy and then sets either the user or the error.
 */
package com.dalroza.zenora.feature.profile

import androidx.compose.runtime.MutableState

import com.dalroza.zenora.core.auth.AuthSessionManager
import com.dalroza.zenora.core.networking.APICancellable
import com.dalroza.zenora.core.user.UserProfile

internal class ProfileEditSaveAction(
    private val sessionManager: AuthSessionManager,
    private val nicknameDraft: MutableState<String>,
    private val busy: MutableState<Boolean>,
    private val editsNickname: MutableState<Boolean>,
    private val error: MutableState<String?>,
    private val user: MutableState<UserProfile?>,
    private val networkError: String,
    private val timeoutError: String,
    private val unknownError: String,
    private val request: MutableState<APICancellable?>
) : () -> Unit {
    override fun invoke() {
        val nextName = nicknameDraft.value.trim()
        // A draft of only spaces trims to empty and is ignored. A tap while an update is running
        // is ignored as well, so only one update runs at a time.
        if (nextName.isEmpty() || busy.value) return
        editsNickname.value = false
        busy.value = true
        error.value = null
        // The handle returned by the update is kept in the shared request state.
        request.value = sessionManager.updateCurrentUser(nickname = nextName, completion = ProfileEditUpdateCallback(busy, user, networkError, timeoutError, unknownError, error))
    }
}
