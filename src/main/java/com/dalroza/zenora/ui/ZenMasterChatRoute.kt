package com.dalroza.zenora.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.dalroza.zenora.core.benefits.BenefitAPI
import com.dalroza.zenora.feature.blessing.BlessingTemplateItem
import com.dalroza.zenora.feature.zenmaster.ZenMasterChatAPI
import com.dalroza.zenora.feature.zenmaster.ZenMasterChatScreen

internal class ZenMasterChatRoute(
    private val zenMasterAPI: ZenMasterChatAPI,
    private val zenMasterBenefitAPI: BenefitAPI,
    private val dataState: MainDataState,
    private val reviewMode: Boolean,
    private val selectMainTab: (Int) -> Unit,
    private val navController: NavHostController,
    private val selectedBlessingTemplate: MutableState<BlessingTemplateItem?>,
) : @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {
    @Composable
    override operator fun invoke(
        arg1: AnimatedContentScope,
        arg2: NavBackStackEntry,
    ) {
        ZenMasterChatScreen(
            api = zenMasterAPI,
            benefitAPI = zenMasterBenefitAPI,
            remoteAvatarURL = dataState.userProfile?.avatarUrl,
            onBack = ChatBackAction(selectMainTab = selectMainTab, navController = navController),
            onRecommendation = ChatRecommendationAction(navController = navController, selectedBlessingTemplate = selectedBlessingTemplate),
            refreshProfile = ChatRefreshProfileRef(dataState = dataState),
            reviewMode = reviewMode,
        )
    }
}
