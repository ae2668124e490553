/*
 * Hosts the birth-location search screen on top of the shared personal-info draft state. The
 * search starts from the draft's stored place, a selection writes the chosen location back into
 * that draft, and both back and completion simply pop the back stack.
 */
package com.dalroza.zenora.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.dalroza.zenora.core.auth.AuthSessionManager
import com.dalroza.zenora.feature.profile.ProfileBirthLocationSearchScreen
import com.dalroza.zenora.feature.profile.ProfilePersonalInfoDraft

@Composable
internal fun ProfileBirthLocationSearchContent(
    sessionManager: AuthSessionManager,
    profilePersonalInfoDraft: MutableState<ProfilePersonalInfoDraft?>,
    navController: NavHostController,
) {
        // A missing draft, location or place gives an empty initial query rather than null.
        ProfileBirthLocationSearchScreen(
            sessionManager = sessionManager,
            initialQuery = profilePersonalInfoDraft.value?.birthLocation?.place.orEmpty(),
            onSelected = BirthLocationSelected(sessionManager, profilePersonalInfoDraft),
            onBack = BirthSearchBack(navController),
            onCompleted = BirthSearchClose(navController),
        )
}
