/*
 * Applies a profile update result to UI state. The busy flag is cleared, then success navigates
 * back and failure stores a message that profileUpdateMessage picks from the three supplied
 * strings.
 */
package com.dalroza.zenora.feature.profile

import androidx.compose.runtime.MutableState
import com.dalroza.zenora.core.user.UserProfile

internal class ProfileUpdateResultHandler(
    private val busyState: MutableState<Boolean>,
    private val onBack: () -> Unit,
    private val networkError: String,
    private val timeoutError: String,
    private val unknownError: String,
    private val errorState: MutableState<String?>,
) : (Result<UserProfile>) -> Unit {

    override operator fun invoke(result: Result<UserProfile>) {
        // Cleared first so the busy flag drops on both outcomes.
        busyState.value = false
        result.fold(
            onSuccess = { onBack() },
            onFailure = { error ->
                errorState.value =
                    profileUpdateMessage(error, networkError, timeoutError, unknownError)
            },
        )
    }
}
