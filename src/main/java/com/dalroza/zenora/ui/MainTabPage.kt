/*
 * Renders the main route as a full-size box that holds MainTabContent. Most of the tab callbacks
 * are passed straight through from the caller. Three are built here from navController. One opens
 * a sutra passage in the reader. The other two each log an analytics event and then open a history
 * screen. dataState and reviewMode are passed down unchanged.
 */
package com.dalroza.zenora.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.navigation.NavHostController

import com.dalroza.zenora.core.analytics.AnalyticsService
import com.dalroza.zenora.core.navigation.AppDestination
import com.dalroza.zenora.feature.sutra.ScriptureDailyInspiration

/**
 * Bundles the main tab's navigation callbacks and state so the whole tab can be passed around as
 * one destination body: the body of the main route. scriptureDaily.value is read during
 * composition, so setting a new inspiration recomposes this page.
 */
@Composable
internal fun MainRouteContent(
    paddingValues: PaddingValues,
    pagerState: PagerState,
    openWallpaperPreview: (String) -> Unit,
    openMeditationSelection: () -> Unit,
    openBlessingInput: () -> Unit,
    openDivinationStart: () -> Unit,
    openZenMaster: () -> Unit,
    openSutra: () -> Unit,
    openProfileSettings: () -> Unit,
    openProfileEdit: () -> Unit,
    openProfileEnergy: () -> Unit,
    openProfileMembership: () -> Unit,
    dataState: MainDataState,
    reviewMode: Boolean,
    navController: NavHostController,
    scriptureDaily: MutableState<ScriptureDailyInspiration?>,
) {
            // Only the top inset from paddingValues is applied. The bottom and side insets are not
            // applied at this level.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(top = paddingValues.calculateTopPadding()),
                contentAlignment = Alignment.TopStart,
            ) {
                // return@MainTabContent leaves only the passage lambda, not the composable. In
                // review mode a passage click does nothing. If routeOrNull(code) returns null, the
                // click is also dropped without any error, so only codes that yield a route
                // navigate. The wishes and hexagram callbacks are not gated by reviewMode. Each
                // logs MeItemClicked with entry point "me_tab" before navigating. The feature name
                // is "prayer_history" for BlessingHistory and "divination_history" for
                // DivinationHistory.
                MainTabContent(
                    state = pagerState,
                    onWallpaperClick = openWallpaperPreview,
                    onMeditationClick = openMeditationSelection,
                    onBlessingClick = openBlessingInput,
                    onDivinationClick = openDivinationStart,
                    onNoraClick = openZenMaster,
                    onSutraClick = openSutra,
                    onSutraPassageClick = { code ->
                        if (reviewMode) return@MainTabContent
                        AppDestination.SutraReader.routeOrNull(code)?.let { navController.navigate(it) }
                    },
                    onProfileSettingsClick = openProfileSettings,
                    onProfileEditClick = openProfileEdit,
                    onProfileEnergyClick = openProfileEnergy,
                    onProfileMembershipClick = openProfileMembership,
                    onProfileWishesClick = {
                        AnalyticsService.log(
                            AnalyticsService.Event.MeItemClicked,
                            mapOf(
                                AnalyticsService.Parameter.FeatureName to AnalyticsService.Value.Text("prayer_history"),
                                AnalyticsService.Parameter.EntryPoint to AnalyticsService.Value.Text("me_tab"),
                            ),
                        )
                        navController.navigate(AppDestination.BlessingHistory.route)
                    },
                    onProfileHexagramsClick = {
                        AnalyticsService.log(
                            AnalyticsService.Event.MeItemClicked,
                            mapOf(
                                AnalyticsService.Parameter.FeatureName to AnalyticsService.Value.Text("divination_history"),
                                AnalyticsService.Parameter.EntryPoint to AnalyticsService.Value.Text("me_tab"),
                            ),
                        )
                        navController.navigate(AppDestination.DivinationHistory.route)
                    },
                    dataState = dataState,
                    scriptureDaily = scriptureDaily.value,
                    reviewMode = reviewMode,
                )
            }
}
