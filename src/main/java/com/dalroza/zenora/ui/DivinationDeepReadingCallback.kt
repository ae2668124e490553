/*
 * Handles a freshly loaded deep reading in four steps. It marks the captured interpretation input
 * as done, stores the reading, refreshes the profile and navigates to the deep-reading route. Both
 * state holders are shared with DivinationDeepReadingContent, which renders only when both values
 * are non-null.
 */
package com.dalroza.zenora.ui

import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController
import com.dalroza.zenora.core.navigation.AppDestination

internal class DivinationDeepReadingCallback(
    private val input: com.dalroza.zenora.feature.divination.DivinationInterpretationInput,
    private val dataState: MainDataState,
    private val navController: NavHostController,
    private val divinationInterpretationState: MutableState<com.dalroza.zenora.feature.divination.DivinationInterpretationInput?>,
    private val divinationDeepReadingState: MutableState<com.dalroza.zenora.feature.divination.DivinationDeepReading?>,
) : (com.dalroza.zenora.feature.divination.DivinationDeepReading) -> Unit {
    override fun invoke(reading: com.dalroza.zenora.feature.divination.DivinationDeepReading) {
        divinationInterpretationState.value = input.copy(deepReadingDone = true)
        divinationDeepReadingState.value = reading
        dataState.refreshProfile()
        // Navigation comes last so the destination finds the input and the reading already set.
        navController.navigate(AppDestination.DivinationDeepReading.route)
    }
}
