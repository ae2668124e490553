/*
 * Callback that stores a picked birth location in the shared draft state, replacing only the
 * birthLocation field.
 */
package com.dalroza.zenora.ui

import androidx.compose.runtime.MutableState
import com.dalroza.zenora.core.auth.AuthSessionManager
import com.dalroza.zenora.core.user.UserBirthLocation
import com.dalroza.zenora.feature.profile.ProfilePersonalInfoDraft

internal class BirthLocationSelected(
    private val sessionManager: AuthSessionManager,
    private val profilePersonalInfoDraft: MutableState<ProfilePersonalInfoDraft?>,
) : ((UserBirthLocation) -> Unit) {
    override fun invoke(location: UserBirthLocation) {
        // With no draft stored yet, one is first built from the current user, so the pick is kept
        // and every other field comes from ProfilePersonalInfoDraft.from.
        val current = profilePersonalInfoDraft.value
            ?: ProfilePersonalInfoDraft.from(sessionManager.currentUser)
        profilePersonalInfoDraft.value = current.copy(birthLocation = location)
    }
}
