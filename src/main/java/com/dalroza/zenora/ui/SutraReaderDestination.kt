/*
 * Reads the passage and scripture codes from the navigation entry's arguments and hands them, with
 * back and open-related callbacks, to the sutra reader screen.
 */
package com.dalroza.zenora.ui

import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.dalroza.zenora.feature.sutra.ScriptureAPI
import com.dalroza.zenora.feature.sutra.SutraReaderScreen

@Composable
internal fun SutraReaderContent(
    scriptureAPI: ScriptureAPI,
    navController: NavHostController,
    entry: NavBackStackEntry,
) {
    // scriptureCode stays nullable, while passageCode falls back to an empty string when the
    // arguments or key are absent. The nullable scriptureCode also goes to SutraReaderOpen.
    val scriptureCode = entry.arguments?.getString("scriptureCode")
    val passageCode = entry.arguments?.getString("passageCode").orEmpty()
    SutraReaderScreen(
        scriptureAPI = scriptureAPI,
        passageCode = passageCode,
        scriptureCode = scriptureCode,
        onBack = SutraReaderBack(navController),
        onOpenRelated = SutraReaderOpen(scriptureCode, navController),
    )
}
