/*
 * Hosts the personal-info editing screen over the shared draft state. The screen gets the stored
 * draft, or one built from the current user when none is stored. Edits are written back through a
 * remembered updater, birth location is picked on a separate search destination, and leaving
 * refreshes profile data before popping.
 */
package com.dalroza.zenora.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.dalroza.zenora.core.auth.AuthSessionManager
import com.dalroza.zenora.feature.profile.ProfilePersonalInfoDraft
import com.dalroza.zenora.feature.profile.ProfilePersonalInfoScreen

@Composable
internal fun ProfilePersonalInfoContent(
    sessionManager: AuthSessionManager,
    profilePersonalInfoDraft: MutableState<ProfilePersonalInfoDraft?>,
    navController: NavHostController,
    dataState: MainDataState,
) {
        // While the state is null, the fallback draft is rebuilt on each recomposition and is not
        // stored until the updater or another callback writes the state.
        ProfilePersonalInfoScreen(
            sessionManager = sessionManager,
            draft = profilePersonalInfoDraft.value ?: ProfilePersonalInfoDraft.from(sessionManager.currentUser),
            // Kept across recompositions so the callback identity stays stable
            onDraftChange = remember { PersonalInfoDraftUpdater(profilePersonalInfoDraft) },
            onOpenBirthLocationSearch = PersonalInfoOpenBirthSearch(navController),
            onBack = PersonalInfoRefreshAndPop(dataState, navController),
        )
}
