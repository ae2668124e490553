/*
 * Callback that opens personal-info editing with a fresh draft built from the current user.
 */
package com.dalroza.zenora.ui

import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController
import com.dalroza.zenora.core.auth.AuthSessionManager
import com.dalroza.zenora.core.navigation.AppDestination
import com.dalroza.zenora.feature.profile.ProfilePersonalInfoDraft

internal class ProfileEditOpenPersonalInfo(
    private val sessionManager: AuthSessionManager,
    private val navController: NavHostController,
    private val profilePersonalInfoDraft: MutableState<ProfilePersonalInfoDraft?>,
) : (() -> Unit) {
    override fun invoke() {
        // Overwriting the draft before navigating discards leftover edits from an earlier visit,
        // so the personal-info screen never opens on stale values.
        profilePersonalInfoDraft.value = ProfilePersonalInfoDraft.from(sessionManager.currentUser)
        navController.navigate(AppDestination.ProfilePersonalInfo.route)
    }
}
