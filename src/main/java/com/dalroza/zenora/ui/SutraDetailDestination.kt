/*
 * Connects the scripture detail destination to its screen by reading the scripture code from the
 * back stack entry. Back and passage taps are wired to small navigation callables built on the
 * same controller.
 */
package com.dalroza.zenora.ui

import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.dalroza.zenora.core.navigation.AppDestination
import com.dalroza.zenora.feature.sutra.ScriptureAPI
import com.dalroza.zenora.feature.sutra.SutraDetailScreen

/** The scripture of the entry's argument; a passage opens in the reader with that scripture. */
@Composable
internal fun SutraDetailContent(
    scriptureAPI: ScriptureAPI,
    navController: NavHostController,
    entry: NavBackStackEntry,
) {
    // A missing argument bundle or key becomes an empty string rather than null. The same value is
    // given both to the screen and to SutraReaderOpen, so passages open under this scripture code.
    val scriptureCode = entry.arguments?.getString(AppDestination.SutraDetail.scriptureCodeArgument).orEmpty()
    // Back uses SutraReaderBack, which pops one entry off the back stack.
    SutraDetailScreen(
        scriptureAPI = scriptureAPI,
        scriptureCode = scriptureCode,
        onBack = SutraReaderBack(navController),
        onOpenPassage = SutraReaderOpen(scriptureCode, navController),
    )
}
