/*
 * Connects the sutra recall result destination to its screen by reading the emotion from the back
 * stack entry. Back and passage taps are wired to navigation callables that share the one
 * controller.
 */
package com.dalroza.zenora.ui

import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.dalroza.zenora.core.navigation.AppDestination
import com.dalroza.zenora.feature.sutra.ScriptureAPI
import com.dalroza.zenora.feature.sutra.SutraRecallResultScreen

/** The passages for the emotion of the entry's argument; a passage opens in the reader. */
@Composable
internal fun SutraRecallResultContent(
    scriptureAPI: ScriptureAPI,
    navController: NavHostController,
    entry: NavBackStackEntry,
) {
    // A missing argument bundle or emotion key gives the screen an empty string rather than null.
    // Back pops one entry through SutraReaderBack, and passage taps go to a SutraReaderNavigation
    // built on the same controller.
    SutraRecallResultScreen(
        scriptureAPI = scriptureAPI,
        emotion = entry.arguments?.getString(AppDestination.SutraRecallResult.emotionArgument).orEmpty(),
        onBack = SutraReaderBack(navController),
        onOpenPassage = SutraReaderNavigation(navController = navController),
    )
}
