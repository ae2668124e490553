package com.dalroza.zenora.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.dalroza.zenora.core.analytics.AnalyticsService
import com.dalroza.zenora.core.navigation.AppDestination
import com.dalroza.zenora.feature.sutra.ScriptureDailyInspiration

/**
 * Bundles the main tab's navigation callbacks and state so the whole tab can be passed around as
 * one destination body.
 */
class MainTabPage(
    private val paddingValues: PaddingValues,
    private val pagerState: PagerState,
    private val openWallpaperPreview: (String) -> Unit,
    private val openMeditationSelection: () -> Unit,
    private val openBlessingInput: () -> Unit,
    private val openDivinationStart: () -> Unit,
    private val openZenMaster: () -> Unit,
    private val openSutra: () -> Unit,
    private val openProfileSettings: () -> Unit,
    private val openProfileEdit: () -> Unit,
    private val openProfileEnergy: () -> Unit,
    private val openProfileMembership: () -> Unit,
    private val dataState: MainDataState,
    private val reviewMode: Boolean,
    private val navController: NavHostController,
    private val scriptureDaily: MutableState<ScriptureDailyInspiration?>,
) {
    
    /**
     * scriptureDaily.value is read during composition, so setting a new inspiration recomposes
     * this page.
     */
    @Composable
operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
            // Only the top inset from paddingValues is applied here, and the other three sides are
            // ignored.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(top = paddingValues.calculateTopPadding()),
                contentAlignment = Alignment.TopStart,
            ) {
                // In review mode, sutra item taps do nothing. Otherwise, a code for which
                // routeOrNull returns null is ignored rather than navigated. Both history entries
                // log MeItemClicked with entry point me_tab before they navigate.
                MainTabContent(
                    pagerState = pagerState,
                    onWallpaperClick = openWallpaperPreview,
                    onMeditationClick = openMeditationSelection,
                    onBlessingClick = openBlessingInput,
                    onDivinationClick = openDivinationStart,
                    onZenMasterClick = openZenMaster,
                    onSutraClick = openSutra,
                    onSutraItemClick = { code ->
                        if (reviewMode) return@MainTabContent
                        AppDestination.SutraReader.routeOrNull(code)?.let { navController.navigate(it) }
                    },
                    onSettingsClick = openProfileSettings,
                    onEditProfileClick = openProfileEdit,
                    onEnergyClick = openProfileEnergy,
                    onMembershipClick = openProfileMembership,
                    onPrayerHistoryClick = {
                        AnalyticsService.log(
                            AnalyticsService.Event.MeItemClicked,
                            mapOf(
                                AnalyticsService.Parameter.FeatureName to AnalyticsService.Value.Text("prayer_history"),
                                AnalyticsService.Parameter.EntryPoint to AnalyticsService.Value.Text("me_tab"),
                            ),
                        )
                        navController.navigate(AppDestination.BlessingHistory.route)
                    },
                    onDivinationHistoryClick = {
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
}
