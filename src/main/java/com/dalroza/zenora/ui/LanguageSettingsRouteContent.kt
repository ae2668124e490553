/*
 * Renders the language settings screen for its navigation route, handing it the shared language
 * manager and a back callback that pops the current entry.
 */
package com.dalroza.zenora.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.dalroza.zenora.AppServices
import com.dalroza.zenora.feature.profile.language.ProfileLanguageSettingsScreen

@Composable
internal fun ProfileLanguageSettingsContent(navController: NavHostController) {
        ProfileLanguageSettingsScreen(
            languageManager = AppServices.languageManager,
            onBack = LanguageSettingsBack(navController),
        )
}
