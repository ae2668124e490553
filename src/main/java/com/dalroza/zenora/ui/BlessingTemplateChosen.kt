/*
 * Records the chosen blessing template in shared state and then pops the back stack, so the
 * previous screen can read the selection.
 */
package com.dalroza.zenora.ui

import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController
import com.dalroza.zenora.feature.blessing.BlessingTemplateItem

internal class BlessingTemplateChosen(
    private val navController: NavHostController,
    private val selectedBlessingTemplateState: MutableState<BlessingTemplateItem?>
) : (BlessingTemplateItem) -> Unit {
    override fun invoke(template: BlessingTemplateItem) {
        // The state is set before popping, so it already holds the template when the earlier
        // destination recomposes.
        selectedBlessingTemplateState.value = template
        navController.popBackStack()
    }
}
