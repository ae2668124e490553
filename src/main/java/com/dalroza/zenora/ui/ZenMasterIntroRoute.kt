/*
 * Shows the intro screen and marks the intro as completed when the screen first enters
 * composition. The enter-chat callback opens the chat through OpenZenMasterChat.
 */
package com.dalroza.zenora.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.navigation.NavHostController
import com.dalroza.zenora.feature.zenmaster.ZenMasterIntroScreen
import com.dalroza.zenora.feature.zenmaster.ZenMasterPreferences

@Composable
internal fun ZenMasterIntroContent(
    zenMasterPreferences: ZenMasterPreferences,
    navController: NavHostController,
) {
    run {
        // Keyed on Unit, this effect runs once each time the content enters composition, not on
        // every recomposition.
        LaunchedEffect(Unit) {
            MarkIntroCompleted(zenMasterPreferences = zenMasterPreferences)()
        }
        ZenMasterIntroScreen(
            onEnterChat = ZenMasterIntroBack(navController = navController),
        )
    }
}

/**
 * Enter-chat callback that delegates to OpenZenMasterChat with the same navController.
 */
internal class ZenMasterIntroBack(
    private val navController: NavHostController,
) : () -> Unit {
    override operator fun invoke() {
        // Entering chat opens the chat above the intro.
        OpenZenMasterChat(navController = navController)()
    }
}
