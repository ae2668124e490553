/*
 * Handles the result of an avatar upload. It clears the busy flag first, then stores the returned
 * profile on success, or stores the message that profileUpdateMessage builds from the failure.
 */
package com.dalroza.zenora.feature.profile

import androidx.compose.runtime.MutableState
import com.dalroza.zenora.core.user.UserProfile

internal class UploadAvatarResultHandler(
    val busy: MutableState<Boolean>,
    val user: MutableState<UserProfile?>,
    val networkError: String,
    val timeoutError: String,
    val unknownError: String,
    val error: MutableState<String?>,
) : (Result<UserProfile>) -> Unit {
    override fun invoke(result: Result<UserProfile>) {
        // Busy is cleared before branching, so neither outcome leaves the flag set.
        setBusy(busy, false)
        val failure = result.exceptionOrNull()
        if (failure == null) {
            // getOrThrow cannot throw here because the failure was just checked to be null.
            setUser(user, result.getOrThrow())
        } else {
            setError(error, profileUpdateMessage(failure, networkError, timeoutError, unknownError))
        }
    }
}
