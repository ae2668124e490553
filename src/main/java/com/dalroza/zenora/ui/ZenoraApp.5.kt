package com.dalroza.zenora.ui

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.unit.dp
import com.dalroza.zenora.R
import com.dalroza.zenora.feature.profile.ProfileScreen
import com.dalroza.zenora.feature.profile.ProfileStats
import com.dalroza.zenora.feature.profile.ProfileUiState
import com.dalroza.zenora.feature.sutra.ScriptureDailyInspiration
import com.dalroza.zenora.feature.today.TodayScreen
import com.dalroza.zenora.feature.today.TodayUiState
import com.dalroza.zenora.feature.wisdom.WisdomScreen
import com.dalroza.zenora.feature.wisdom.WisdomUiState

/**
 * Shared by all three tabs, so content ends at the same height on every page.
 */
private val MainTabContentBottomPadding = 86.dp

/**
 * Hosts the three main tabs: page 0 is Today, page 1 is Wisdom, and any other index is Profile.
 * With beyondViewportPageCount = 2, all three pages stay composed whichever one is shown. So each
 * hasError is also gated on currentPage, and only the visible tab reports its failure.
 */
@Composable
internal fun MainTabContent(
    state: PagerState,
    onWallpaperClick: (String) -> Unit,
    onMeditationClick: () -> Unit,
    onBlessingClick: () -> Unit,
    onDivinationClick: () -> Unit,
    onNoraClick: () -> Unit,
    onSutraClick: () -> Unit,
    onSutraPassageClick: (String) -> Unit,
    onProfileSettingsClick: () -> Unit,
    onProfileEditClick: () -> Unit,
    onProfileEnergyClick: () -> Unit,
    onProfileMembershipClick: () -> Unit,
    onProfileWishesClick: () -> Unit,
    onProfileHexagramsClick: () -> Unit,
    dataState: MainDataState,
    scriptureDaily: ScriptureDailyInspiration?,
    reviewMode: Boolean
) {
    val userProfile = dataState.userProfile
    val todayContent = dataState.todayContent
    val userStats = dataState.userStats
    // When benefits are present, their premium flag decides the Profile badge. When they are null,
    // the profile's membership decides it. Review mode always forces it off.
    val benefits = dataState.benefits
    // Null while benefits are not loaded. The Wisdom tab then gets no remaining text. Otherwise
    // the count picks the plural form and also fills the format argument.
    val noraRemaining = benefits?.remainingFor("nora", "zen_master", "ai_master")
    // Swiping between tabs is disabled; pages change only through the pager state.
    HorizontalPager(
        state = state,
        modifier = Modifier.fillMaxSize(),
        beyondViewportPageCount = 2,
        pageSpacing = 0.dp,
        userScrollEnabled = false,
        key = { page -> page }
    ) { page ->
        when (page) {
            0 -> {
                val todayUiState = TodayUiState(
                    userName = userProfile?.nickname,
                    meditationTitle = todayContent?.meditation?.title,
                    meditationSummary = todayContent?.meditation?.summary,
                    quote = todayContent?.dailyQuote?.content,
                    quoteSource = todayContent?.dailyQuote?.source,
                    wallpaperUrl = todayContent?.wallpaper?.thumbnailImageUrl,
                    wallpaperPreviewUrl = todayContent?.wallpaper?.imageUrl,
                    wallpaperElement = todayContent?.wallpaper?.element
                )
                // Remembered per callback, so TodayScreen gets the same lambda instance across
                // recompositions while onProfileEnergyClick is unchanged.
                val onTodayEnergyClick = remember(onProfileEnergyClick) {
                    ProfileEnergyClickAction(onProfileEnergyClick)
                }
                TodayScreen(
                    state = todayUiState,
                    onWallpaperClick = onWallpaperClick,
                    onDailyQuoteClick = onTodayEnergyClick,
                    onMeditationClick = onMeditationClick,
                    onBlessingClick = onBlessingClick,
                    onDivinationClick = onDivinationClick,
                    isLoading = dataState.todayLoading,
                    isRefreshing = dataState.todayRefreshing,
                    hasError = state.currentPage == page && dataState.todayFailed,
                    onRetry = RefreshTodayRef(dataState),
                    onRefresh = PullToRefreshTodayRef(dataState),
                    bottomContentPadding = MainTabContentBottomPadding
                )
            }

            // Review mode hides the scripture entry and disables starting Nora.
            1 -> WisdomScreen(
                state = WisdomUiState(
                    noraBenefitText = noraRemaining?.let { remaining ->
                        pluralStringResource(
                            R.plurals.wisdom_nora_remaining_value,
                            remaining,
                            remaining
                        )
                    },
                    dailyScriptureTitle = scriptureDaily.takeIf { !reviewMode }?.scriptureTitle,
                    dailyScriptureQuote = scriptureDaily.takeIf { !reviewMode }?.let { scripture ->
                        scripture.keyQuote ?: scripture.shortSummary
                    }
                ),
                onMeditationClick = onMeditationClick,
                onBlessingClick = onBlessingClick,
                onDivinationClick = onDivinationClick,
                onSutraClick = onSutraClick.takeIf { !reviewMode },
                onDailySutraClick = if (!reviewMode) {
                    // Keyed on the scripture and the callback, so the lambda keeps its identity
                    // until either one changes.
                    remember(scriptureDaily, onSutraPassageClick) {
                        // Hands on the passage code, which the reader route takes.
                        MainTabSutraPassageClickAction(scriptureDaily, onSutraPassageClick)
                    }
                } else {
                    // In review mode the passage is not clickable, matching the hidden title and
                    // content.
                    null
                },
                onNoraClick = onNoraClick.takeIf { !reviewMode },
                showsSutra = !reviewMode,
                isLoading = dataState.benefitsLoading,
                hasError = state.currentPage == page && dataState.benefitsFailed,
                onRetry = { dataState.refreshBenefits {} },
                bottomContentPadding = MainTabContentBottomPadding
            )

            else -> ProfileScreen(
                state = ProfileUiState(
                    userName = userProfile?.nickname,
                    email = userProfile?.email,
                    avatarUrl = userProfile?.avatarUrl,
                    isMember = !reviewMode && (dataState.benefits?.premium ?: userProfile?.isMember == true),
                    energyElement = dataState.energyProfile?.coreElement,
                    stats = ProfileStats(
                        streakDays = userStats?.consecutiveLoginDays,
                        meditationCount = userStats?.meditationCount,
                        blessingCount = userStats?.blessingCount,
                        divinationCount = userStats?.divinationCount,
                        vowCount = userStats?.vowCount
                    )
                ),
                onSettingsClick = remember(onProfileSettingsClick) {
                    { onProfileSettingsClick() }
                },
                onEditProfileClick = onProfileEditClick,
                onMembershipClick = onProfileMembershipClick.takeIf { !reviewMode },
                onEnergyClick = onProfileEnergyClick,
                onWishesClick = onProfileWishesClick,
                onHexagramsClick = onProfileHexagramsClick,
                showsMembership = !reviewMode,
                isLoading = dataState.profileLoading,
                isRefreshing = dataState.profileRefreshing,
                hasError = state.currentPage == page && dataState.profileFailed,
                onRefresh = dataState::pullToRefreshProfile,
                onRetry = MainTabRefreshProfileAction(dataState),
                bottomContentPadding = MainTabContentBottomPadding
            )
        }
    }
}
