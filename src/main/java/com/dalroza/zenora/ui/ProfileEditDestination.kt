/*
 * Hosts the profile-edit screen. Its back callback refreshes profile data and then pops, and its
 * personal-info callback resets the shared draft before navigating there.
 */
package com.dalroza.zenora.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.dalroza.zenora.core.auth.AuthSessionManager
import com.dalroza.zenora.feature.profile.ProfileEditScreen
import com.dalroza.zenora.feature.profile.ProfilePersonalInfoDraft

@Composable
internal fun ProfileEditContent(
    sessionManager: AuthSessionManager,
    dataState: MainDataState,
    navController: NavHostController,
    profilePersonalInfoDraft: MutableState<ProfilePersonalInfoDraft?>,
) {
        // The draft state passed here is the same one that the personal-info and birth-location
        // destinations read and write.
        ProfileEditScreen(
            sessionManager = sessionManager,
            onBack = ProfileEditRefreshAndPop(dataState, navController),
            onOpenPersonalInfo = ProfileEditOpenPersonalInfo(sessionManager, navController, profilePersonalInfoDraft),
        )
}
