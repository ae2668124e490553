/*
 * Composes the chat screen and wires its callbacks to small action objects over the shared
 * navController, MainDataState and blessing template state. Back selects main tab index 1 and pops
 * to the main route, keeping the main entry. Recommendations navigate by category and clear the
 * template for blessings. Refresh reloads the profile through the data state.
 */
package com.dalroza.zenora.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController
import com.dalroza.zenora.core.benefits.BenefitAPI
import com.dalroza.zenora.feature.blessing.BlessingTemplateItem
import com.dalroza.zenora.feature.zenmaster.ZenMasterChatAPI
import com.dalroza.zenora.feature.zenmaster.ZenMasterChatScreen

@Composable
internal fun ZenMasterChatContent(
    zenMasterAPI: ZenMasterChatAPI,
    zenMasterBenefitAPI: BenefitAPI,
    dataState: MainDataState,
    reviewMode: Boolean,
    selectMainTab: (Int) -> Unit,
    navController: NavHostController,
    selectedBlessingTemplate: MutableState<BlessingTemplateItem?>,
) {
    run {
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
