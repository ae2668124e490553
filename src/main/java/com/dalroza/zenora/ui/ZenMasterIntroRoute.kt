package com.dalroza.zenora.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.dalroza.zenora.feature.zenmaster.ZenMasterIntroScreen
import com.dalroza.zenora.feature.zenmaster.ZenMasterPreferences

internal class ZenMasterIntroRoute(
    private val zenMasterPreferences: ZenMasterPreferences,
    private val navController: NavHostController,
) : @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {
    @Composable
    override operator fun invoke(
        arg1: AnimatedContentScope,
        arg2: NavBackStackEntry,
    ) {
        // Keyed on Unit, so the flag is written once when this route enters composition and not
        // again on recomposition.
        LaunchedEffect(Unit) {
            zenMasterPreferences.setHasSeenAIZenMasterIntro()
        }
        ZenMasterIntroScreen(
            onEnterChat = ZenMasterIntroBack(navController = navController),
        )
    }
}

internal class ZenMasterIntroBack(
    private val navController: NavHostController,
) : () -> Unit {
    override operator fun invoke() {
        // Entering chat just pops the intro, returning to whatever destination lies beneath it.
        navController.popBackStack()
    }
}
