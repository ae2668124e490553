/*
 * Shows the sutra home screen and maps its four callbacks to navigation. Back pops the stack.
 * Sutra, reading and recall selections each navigate to a route built from the chosen string, and
 * the reading route is skipped when it cannot be built.
 */
package com.dalroza.zenora.ui

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import com.dalroza.zenora.feature.sutra.ScriptureAPI
import com.dalroza.zenora.feature.sutra.SutraHomeScreen

@Composable
internal fun SutraHomeContent(
    scriptureAPI: ScriptureAPI,
    navController: NavHostController,
) {
    SutraHomeScreen(
        scriptureAPI = scriptureAPI,
        onBack = SutraHomeBackAction(navController = navController),
        onSutraSelected = SutraDetailNavigation(navController = navController),
        onReadingSelected = SutraReaderNavigation(navController = navController),
        onRecallSelected = SutraRecallResultNavigation(navController = navController)
    )
}
