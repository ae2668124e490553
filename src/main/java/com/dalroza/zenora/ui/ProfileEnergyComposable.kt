/*
 * Shows ProfileEnergyDeepScreen backed by the given ProfileDataAPI. The back click becomes a pop
 * of the back stack and the mood click becomes navigation to meditation mood selection. Both
 * actions hold only the shared NavHostController.
 */
package com.dalroza.zenora.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.dalroza.zenora.feature.profile.ProfileEnergyDeepScreen
import com.dalroza.zenora.feature.profile.data.ProfileDataAPI

@Composable
internal fun ProfileEnergyDeepContent(
    profileDataAPI: ProfileDataAPI,
    navController: NavHostController,
) {
        ProfileEnergyDeepScreen(
            api = profileDataAPI,
            onBackClick = ProfileEnergyBackAction(navController),
            onMeditationMoodClick = MeditationMoodSelectionAction(navController),
        )
}
