/*
 * Wraps performDeleteAccount in a no-argument action, passing the session manager and the three
 * states it uses for progress, failure and the cancellable request.
 */
package com.dalroza.zenora.ui

import androidx.compose.runtime.MutableState

import com.dalroza.zenora.core.auth.AuthSessionManager
import com.dalroza.zenora.core.networking.APICancellable

private fun performDeleteAccountAction(
    sessionManager: AuthSessionManager,
    deletingAccount: MutableState<Boolean>,
    deleteFailed: MutableState<Boolean>,
    deleteRequest: MutableState<APICancellable?>
): () -> Unit = {
    performDeleteAccount(sessionManager, deletingAccount, deleteFailed, deleteRequest)
}
