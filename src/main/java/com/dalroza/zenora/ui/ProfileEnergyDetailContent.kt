/*
 * Connects the daily energy detail screen to navigation and premium status. Back pops the stack,
 * meditation opens mood selection, and the deep energy click is routed by the user's benefits.
 */
package com.dalroza.zenora.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.dalroza.zenora.core.analytics.AnalyticsService
import com.dalroza.zenora.core.navigation.AppDestination
import com.dalroza.zenora.feature.profile.ProfileEnergyDetailScreen
import com.dalroza.zenora.feature.profile.data.ProfileDataAPI

@Composable
internal fun ProfileEnergyDetailContent(
    dataState: MainDataState,
    commerceEnabled: Boolean,
    profileDataAPI: ProfileDataAPI,
    navController: NavHostController,
) {
        val benefits = dataState.benefits
        // True only when benefits is non-null and premium is exactly true, so missing benefits
        // count as no access.
        val canAccessDeepEnergy = benefits?.premium == true
        // Membership entry is shown when purchases are possible or the user is already premium
        val membershipEnabled = commerceEnabled || canAccessDeepEnergy

        ProfileEnergyDetailScreen(
            api = profileDataAPI,
            onBack = { navController.popBackStack() },
            onMeditationClick = { navController.navigate(AppDestination.MeditationMoodSelection.route) },
            canAccessDeepEnergy = canAccessDeepEnergy,
            onDeepEnergyClick = {
                AnalyticsService.log(
                    AnalyticsService.Event.EnergyDeepReadingClicked,
                    mapOf(AnalyticsService.Parameter.EntryPoint to AnalyticsService.Value.Text("daily_energy_detail"))
                )
                if (dataState.benefits?.premium == true) {
                    // This premium check reads dataState.benefits when the click happens, not the
                    // canAccessDeepEnergy value computed during composition.
                    navController.navigate(AppDestination.ProfileEnergyDeep.route)
                } else if (commerceEnabled) {
                    // A non-premium user reaches membership only when commerce is enabled. For
                    // example, with premium false and commerceEnabled false, membershipEnabled is
                    // false and a click only logs the event.
                    navController.navigate(AppDestination.ProfileMembership.route)
                }
            },
            membershipEnabled = membershipEnabled,
        )
}
