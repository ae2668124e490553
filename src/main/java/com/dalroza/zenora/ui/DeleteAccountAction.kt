/*
 * Wraps account deletion as a no-argument callable that passes its session manager and three
 * shared Compose states to performDeleteAccount.
 */
package com.dalroza.zenora.ui

import androidx.compose.runtime.MutableState

import com.dalroza.zenora.core.auth.AuthSessionManager
import com.dalroza.zenora.core.networking.APICancellable

private class DeleteAccountAction(
    private val sessionManager: AuthSessionManager,
    private val deletingAccount: MutableState<Boolean>,
    private val deleteFailed: MutableState<Boolean>,
    private val deleteRequest: MutableState<APICancellable?>
) : () -> Unit {
    override fun invoke() {
        // The same state objects go in on every call, so any change performDeleteAccount makes to
        // them reaches everything else holding them.
        performDeleteAccount(
            sessionManager = sessionManager,
            deletingAccount = deletingAccount,
            deleteFailed = deleteFailed,
            deletingCancellable = deleteRequest,
        )
    }
}
