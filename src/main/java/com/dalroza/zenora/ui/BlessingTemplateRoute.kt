/*
 * Hosts the blessing template screen for a navigation destination and wires its callbacks to
 * navigation actions that share the caller's NavHostController and selection state.
 */
package com.dalroza.zenora.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController
import com.dalroza.zenora.feature.blessing.BlessingAPI
import com.dalroza.zenora.feature.blessing.BlessingTemplateItem
import com.dalroza.zenora.feature.blessing.BlessingTemplateScreen

@Composable
internal fun BlessingTemplateContent(
    blessingAPI: BlessingAPI,
    navController: NavHostController,
    selectedBlessingTemplateState: MutableState<BlessingTemplateItem?>
) {
        BlessingTemplateScreen(
            api = blessingAPI,
            onBack = BlessingTemplateBack(navController),
            onSelect = BlessingTemplateChosen(
                navController = navController,
                selectedBlessingTemplateState = selectedBlessingTemplateState
            )
        )
}
