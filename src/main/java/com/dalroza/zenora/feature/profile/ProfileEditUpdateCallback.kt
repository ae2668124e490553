/*
 * Finishes a profile update. On success it stores the returned profile. On failure it turns the
 * exception into a message with profileUpdateMessage, using the network, timeout and unknown texts
 * passed in.
 */
package com.dalroza.zenora.feature.profile

import androidx.compose.runtime.MutableState

import com.dalroza.zenora.core.user.UserProfile

internal class ProfileEditUpdateCallback(
    private val busy: MutableState<Boolean>,
    private val user: MutableState<UserProfile?>,
    private val networkError: String,
    private val timeoutError: String,
    private val unknownError: String,
    private val error: MutableState<String?>
) : (Result<UserProfile>) -> Unit {
    override fun invoke(result: Result<UserProfile>) {
        // busy is cleared before either branch, so after a failure the save action accepts taps
        // again.
        busy.value = false
        result.onSuccess { user.value = it }.onFailure { error.value = profileUpdateMessage(it, networkError, timeoutError, unknownError) }
    }
}
