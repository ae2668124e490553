/*
 * Handles back from the interpretation screen, choosing where to return by how the interpretation
 * was opened.
 */
package com.dalroza.zenora.ui

import androidx.navigation.NavHostController
import com.dalroza.zenora.core.navigation.AppDestination
import com.dalroza.zenora.feature.divination.DivinationInterpretationInput
import com.dalroza.zenora.feature.divination.DivinationInterpretationSource

internal class DivinationInterpretationBackAction(
    private val input: DivinationInterpretationInput,
    private val navController: NavHostController
) : () -> Unit {
    override fun invoke() {
        // Opened from history: go back one step; otherwise return to the main screen
        if (input.source == DivinationInterpretationSource.History) {
            navController.popBackStack()
        } else {
            // Pops every entry above the main destination but keeps main itself, so the
            // intermediate divination screens are cleared in one call.
            navController.popBackStack(AppDestination.Main.route, false)
        }
    }
}
