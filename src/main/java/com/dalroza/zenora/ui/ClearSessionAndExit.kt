/*
 * Exit action for the meditation player. It empties the playback session store, sets the shared
 * session state to null, and then pops the back stack down to the main route while keeping main
 * itself.
 */
package com.dalroza.zenora.ui

import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController
import com.dalroza.zenora.core.navigation.AppDestination
import com.dalroza.zenora.feature.meditation.MeditationArrangedSession
import com.dalroza.zenora.feature.meditation.MeditationPlaybackSessionStore

internal class ClearSessionAndExit(
    private val navController: NavHostController,
    private val meditationSession: MutableState<MeditationArrangedSession?>
) : () -> Unit {
    override fun invoke() {
        MeditationPlaybackSessionStore.clear()
        meditationSession.value = null
        navController.popBackStack(AppDestination.Main.route, inclusive = false)
    }
}
