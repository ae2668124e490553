/*
 * Turns a chat recommendation category into navigation. Meditation, Blessing and Divination each
 * push their own destination, and any other category does nothing. Blessing also writes to the
 * shared template state before it navigates.
 */
package com.dalroza.zenora.ui

import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController
import com.dalroza.zenora.core.navigation.AppDestination
import com.dalroza.zenora.feature.blessing.BlessingTemplateItem
import com.dalroza.zenora.feature.zenmaster.ZenMasterRecommendationCategory

internal class ChatRecommendationAction(
    private val navController: NavHostController,
    private val selectedBlessingTemplate: MutableState<BlessingTemplateItem?>,
) : (ZenMasterRecommendationCategory) -> Unit {
    override operator fun invoke(arg: ZenMasterRecommendationCategory) {
        // A category not listed here falls to the empty else branch, so no navigation happens.
        when (arg) {
            ZenMasterRecommendationCategory.Meditation -> navController.navigate(AppDestination.MeditationMoodSelection.route)
            ZenMasterRecommendationCategory.Blessing -> {
                // Start blessing input without a preselected template.
                selectedBlessingTemplate.value = null
                // The state is cleared before navigating, so a template chosen earlier is not
                // carried over.
                navController.navigate(AppDestination.BlessingInput.route)
            }
            ZenMasterRecommendationCategory.Divination -> navController.navigate(AppDestination.DivinationStart.route)
            else -> {}
        }
    }
}
