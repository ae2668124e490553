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
private fun MainTabContent(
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
                    nickname = userProfile?.nickname,
                    meditationTitle = todayContent?.meditation?.title,
                    meditationSummary = todayContent?.meditation?.summary,
                    dailyQuote = todayContent?.dailyQuote?.content,
                    dailyQuoteSource = todayContent?.dailyQuote?.source,
                    dailyVisualThumbnailUrl = todayContent?.wallpaper?.thumbnailImageUrl,
                    dailyVisualImageUrl = todayContent?.wallpaper?.imageUrl,
                    todayElement = todayContent?.wallpaper?.element
                )
                // Remembered per callback, so TodayScreen gets the same lambda instance across
                // recompositions while onProfileEnergyClick is unchanged.
                val onTodayEnergyClick = remember(onProfileEnergyClick) {
                    { onProfileEnergyClick() }
                }
                TodayScreen(
                    state = todayUiState,
                    onWallpaperClick = onWallpaperClick,
                    onEnergyClick = onTodayEnergyClick,
                    onMeditationClick = onMeditationClick,
                    onBlessingClick = onBlessingClick,
                    onDivinationClick = onDivinationClick,
                    isLoading = dataState.todayLoading,
                    isRefreshing = dataState.todayRefreshing,
                    hasError = state.currentPage == page && dataState.todayFailed,
                    onRetry = dataState::retryToday,
                    onRefresh = dataState::refreshToday,
                    bottomPadding = MainTabContentBottomPadding
                )
            }

            // Review mode hides the scripture entry and disables starting Nora.
            1 -> WisdomScreen(
                state = WisdomUiState(
                    noraRemainingText = noraRemaining?.let { remaining ->
                        pluralStringResource(
                            R.plurals.wisdom_nora_remaining_value,
                            remaining,
                            remaining
                        )
                    },
                    dailyContentTitle = scriptureDaily.takeIf { !reviewMode }?.scriptureTitle,
                    dailyContent = scriptureDaily.takeIf { !reviewMode }?.let { scripture ->
                        scripture.keyQuote ?: scripture.shortSummary
                    }
                ),
                onMeditationClick = onMeditationClick,
                onBlessingClick = onBlessingClick,
                onDivinationClick = onDivinationClick,
                onSutraEntryClick = onSutraClick.takeIf { !reviewMode },
                onSutraPassageClick = if (!reviewMode) {
                    // Keyed on the scripture and the callback, so the lambda keeps its identity
                    // until either one changes.
                    remember(scriptureDaily, onSutraPassageClick) {
                        {
                            // Sends the same text the card shows: the key quote, or the short
                            // summary when there is no quote. If both are null, the click does
                            // nothing.
                            scriptureDaily?.let { scripture ->
                                (scripture.keyQuote ?: scripture.shortSummary)?.let(onSutraPassageClick)
                            }
                        }
                    }
                } else {
                    // In review mode the passage is not clickable, matching the hidden title and
                    // content.
                    null
                },
                onNoraClick = onNoraClick,
                canStartNora = !reviewMode,
                isNoraBenefitLoading = dataState.benefitsLoading,
                hasNoraBenefitError = state.currentPage == page && dataState.benefitsFailed,
                onNoraBenefitRetry = dataState::retryBenefits,
                bottomPadding = MainTabContentBottomPadding
            )

            else -> ProfileScreen(
                state = ProfileUiState(
                    nickname = userProfile?.nickname,
                    email = userProfile?.email,
                    avatarUrl = userProfile?.avatarUrl,
                    isPremium = !reviewMode && (dataState.benefits?.premium ?: userProfile?.isMember() == true),
                    coreElement = dataState.energyProfile?.coreElement,
                    stats = ProfileStats(
                        loginDays = userStats?.consecutiveLoginDays,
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
                onEnergyProfileClick = onProfileEnergyClick,
                onWishesClick = onProfileWishesClick,
                onHexagramsClick = onProfileHexagramsClick,
                usePagerPadding = !reviewMode,
                isLoading = dataState.profileLoading,
                isRefreshing = dataState.profileRefreshing,
                hasError = state.currentPage == page && dataState.profileFailed,
                onRefresh = dataState::refreshProfile,
                onRetry = dataState::retryProfile,
                bottomPadding = MainTabContentBottomPadding
            )
        }
    }
}
