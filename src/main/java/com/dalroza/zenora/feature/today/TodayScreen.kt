/*
 * Renders the daily home screen and the card composables it is built from. TodayScreen stacks
 * three layers in a Box: a pull-to-refresh lazy list whose items come from TodayScreenItems, an
 * optional error banner, and a loading overlay. It also logs analytics view events whenever the
 * wallpaper URL or quote changes. The greeting text is picked from the device clock through
 * greetingPeriodForHour. Element strings are matched case-insensitively to localized labels and
 * decoration drawables, with a fallback for values that are not recognized.
 */
package com.dalroza.zenora.feature.today

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.dalroza.zenora.R
import com.dalroza.zenora.core.analytics.AnalyticsService
import com.dalroza.zenora.core.designsystem.ZenoraCard
import com.dalroza.zenora.core.ui.AppErrorBanner
import com.dalroza.zenora.core.ui.AppLoadingOverlay
import com.dalroza.zenora.core.ui.AppRefreshContainer
import com.dalroza.zenora.ui.theme.ZenoraTextPrimary
import com.dalroza.zenora.ui.theme.ZenoraTextTertiary

import java.time.LocalTime
import java.util.Locale

/**
 * Splits the day into three periods: hours 5 to 11 are Morning, 12 to 17 are Afternoon, and
 * everything else is Evening. That includes the early hours, so hour 3 gives Evening and hour 12
 * gives Afternoon.
 */
fun greetingPeriodForHour(hour: Int): GreetingPeriod {
    // Throws IllegalArgumentException for an hour such as 24 or -1. LocalTime.hour is always in
    // 0..23, so localizedGreeting never trips this.
    require(hour in 0..23)
    return when (hour) {
        in 5..11 -> GreetingPeriod.Morning
        in 12..17 -> GreetingPeriod.Afternoon
        else -> GreetingPeriod.Evening
    }
}

@Composable
fun TodayScreen(
    state: TodayUiState = TodayUiState(),
    onWallpaperClick: ((String) -> Unit)? = null,
    onDailyQuoteClick: (() -> Unit)? = null,
    onMeditationClick: (() -> Unit)? = null,
    onBlessingClick: (() -> Unit)? = null,
    onDivinationClick: (() -> Unit)? = null,
    isLoading: Boolean = false,
    isRefreshing: Boolean = false,
    hasError: Boolean = false,
    onRefresh: () -> Unit = {},
    onRetry: () -> Unit = {},
    bottomContentPadding: Dp = 0.dp,
    modifier: Modifier = Modifier
) {
    // The effect restarts only when one of its keys changes, so an ordinary recomposition logs
    // nothing. A change to just the quote still restarts the whole block, which logs the wallpaper
    // event again if the URL is non-blank.
    LaunchedEffect(state.wallpaperUrl, state.quote) {
        if (!state.wallpaperUrl.isNullOrBlank()) {
            AnalyticsService.log(AnalyticsService.Event.DailyWallpaperViewed)
        }
        if (!state.quote.isNullOrBlank()) {
            AnalyticsService.log(AnalyticsService.Event.DailyQuoteCardViewed)
        }
    }

    // Box draws its children in declaration order, so the error banner sits above the list and the
    // loading overlay above both.
    Box(modifier = modifier.fillMaxSize()) {
        AppRefreshContainer(
            isRefreshing = isRefreshing,
            onRefresh = onRefresh,
            modifier = Modifier.fillMaxSize()
        ) {
            // The bottom padding is the caller's bottomContentPadding added to 22dp, so the last
            // item can scroll clear of whatever space the caller reserves below the list.
            LazyColumn(
                modifier = Modifier
                    .fillMaxSize()
                    .navigationBarsPadding(),
                contentPadding = PaddingValues(
                    start = 20.dp,
                    top = 25.dp,
                    end = 20.dp,
                    bottom = 22.dp + bottomContentPadding
                )
            ) {
                // The whole list body stands in TodayScreenItems; a missing callback gets a no-op.
                TodayScreenItems(
                    state = state,
                    onMeditationClick = onMeditationClick ?: TodayScreenNoOp1,
                    onDailyQuoteClick = onDailyQuoteClick ?: TodayScreenNoOp1,
                    onBlessingClick = onBlessingClick ?: TodayScreenNoOp2,
                    onDivinationClick = onDivinationClick ?: TodayScreenNoOp2,
                    onWallpaperClick = onWallpaperClick
                )(this)
            }
        }

        // The banner depends only on hasError, so it can appear together with the loading overlay
        // when isLoading is also true.
        if (hasError) {
            AppErrorBanner(
                message = stringResource(R.string.common_load_failed),
                retryTitle = stringResource(R.string.common_retry),
                onRetry = onRetry,
                modifier = Modifier
                    .padding(horizontal = 20.dp, vertical = 12.dp)
            )
        }

        // The overlay is always composed and its visible flag decides whether it shows, so the
        // loading message is resolved on every composition.
        AppLoadingOverlay(
            visible = isLoading,
            message = stringResource(R.string.common_loading)
        )
    }
}

@Composable
internal fun localizedGreeting(): String {
    // The clock is read only when this composable recomposes. If the hour passes 12 while the
    // screen stays idle, the greeting keeps its old period until something triggers recomposition.
    val greetingRes = when (greetingPeriodForHour(LocalTime.now().hour)) {
        GreetingPeriod.Morning -> R.string.today_greeting_morning
        GreetingPeriod.Afternoon -> R.string.today_greeting_afternoon
        GreetingPeriod.Evening -> R.string.today_greeting_evening
    }
    return stringResource(greetingRes)
}

@Composable
internal fun SectionTitle(
    text: String,
    modifier: Modifier = Modifier
) {
    Text(
        text = text,
        modifier = modifier,
        color = ZenoraTextPrimary,
        fontSize = 16.sp,
        fontWeight = FontWeight.SemiBold
    )
}

@Composable
internal fun MeditationCard(
    title: String,
    summary: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // The fixed 110dp height means long text cannot grow the card, which is why both texts below
    // cap their lines and ellipsize.
    ZenoraCard(
        modifier = modifier
            .fillMaxWidth()
            .height(110.dp),
        shape = RoundedCornerShape(16.dp),
        onClick = onClick
    ) {
        // The 72dp end padding covers the play icon's 16dp end padding plus its 40dp size (56dp).
        // That leaves a 16dp gap between the text and the icon.
        Column(
            modifier = Modifier
                .align(Alignment.CenterStart)
                .padding(start = 24.dp, end = 72.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp),
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = title,
                color = ZenoraTextPrimary,
                fontSize = 16.sp,
                fontWeight = FontWeight.SemiBold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
            Text(
                text = summary,
                color = ZenoraTextTertiary,
                fontSize = 14.sp,
                fontWeight = FontWeight.SemiBold,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis
            )
        }
        // This icon carries a content description because it is the card's only play affordance
        // for accessibility services.
        Image(
            painter = painterResource(R.drawable.today_play_icon),
            contentDescription = stringResource(R.string.today_meditation_play),
            modifier = Modifier
                .align(Alignment.CenterEnd)
                .padding(end = 16.dp)
                .size(40.dp)
        )
    }
}

@Composable
internal fun DailyQuoteCard(
    quote: String,
    source: String,
    element: String?,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Unlike the meditation card, this one only sets a minimum height, and the quote has no
    // maxLines, so a long quote makes the card taller.
    ZenoraCard(
        modifier = modifier
            .fillMaxWidth()
            .heightIn(min = 110.dp),
        shape = RoundedCornerShape(16.dp),
        onClick = onClick
    ) {
        // The 112dp end padding covers the decoration's 12dp end padding plus its 76dp size
        // (88dp). That keeps the text 24dp clear of the image.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(
                    start = 24.dp,
                    top = 24.dp,
                    end = 112.dp,
                    bottom = 18.dp
                )
        ) {
            Text(
                text = quote,
                color = ZenoraTextPrimary,
                fontSize = 16.sp,
                fontWeight = FontWeight.SemiBold
            )
            // The source line is skipped only when the string is empty. A source made only of
            // spaces still renders, along with its 5dp top gap.
            if (source.isNotEmpty()) {
                Text(
                    text = source,
                    modifier = Modifier.padding(top = 5.dp),
                    color = ZenoraTextTertiary,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.SemiBold
                )
            }
        }
        // The decoration is purely visual, so it has a null description. It is faded to 30%
        // opacity and cropped to fill its 76dp square.
        Image(
            painter = painterResource(dailyQuoteDecoration(element)),
            contentDescription = null,
            modifier = Modifier
                .align(Alignment.CenterEnd)
                .padding(end = 12.dp)
                .size(76.dp)
                .alpha(0.3f),
            contentScale = ContentScale.Crop
        )
    }
}

@Composable
internal fun localizedEnergyElement(element: String): String {
    // Lowercasing with Locale.ROOT keeps matching independent of the device locale. Under a
    // Turkish default locale, for example, "FIRE" would otherwise lowercase to a dotless-i form
    // and miss "fire". Any value not listed, including "earth", gets the earth label.
    val energyRes = when (element.lowercase(Locale.ROOT)) {
        "fire" -> R.string.energy_fire
        "wood" -> R.string.energy_wood
        "metal" -> R.string.energy_metal
        "water" -> R.string.energy_water
        else -> R.string.energy_earth
    }
    return stringResource(energyRes)
}

/**
 * Unlike the labels, earth has its own case here. A null or unknown element falls back to the
 * generic decoration rather than the earth one.
 */
private fun dailyQuoteDecoration(element: String?): Int = when (element?.lowercase(Locale.ROOT)) {
    "fire" -> R.drawable.today_daily_quote_decoration_fire
    "wood" -> R.drawable.today_daily_quote_decoration_wood
    "earth" -> R.drawable.today_daily_quote_decoration_earth
    "metal" -> R.drawable.today_daily_quote_decoration_metal
    "water" -> R.drawable.today_daily_quote_decoration_water
    else -> R.drawable.today_daily_quote_decoration
}

@Composable
internal fun FeatureEntryCard(
    title: String,
    subtitle: String,
    icon: Int,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // The 44dp corner radius is half of the 88dp minimum height, so a card at minimum height is
    // fully pill-shaped. Taller cards keep 44dp corners.
    ZenoraCard(
        modifier = modifier
            .fillMaxWidth()
            .heightIn(min = 88.dp),
        shape = RoundedCornerShape(44.dp),
        onClick = onClick
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(
                    start = 8.dp,
                    top = 8.dp,
                    end = 20.dp,
                    bottom = 8.dp
                ),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The 72dp icon plus 8dp of top padding and 8dp of bottom padding adds up to exactly
            // the card's 88dp minimum height.
            Image(
                painter = painterResource(icon),
                contentDescription = null,
                modifier = Modifier.size(72.dp)
            )
            Spacer(modifier = Modifier.size(16.dp))
            // weight(1f) gives the text column only the width left after the icon and spacer, so
            // long titles ellipsize instead of pushing the row wider.
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = title,
                    color = ZenoraTextPrimary,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.SemiBold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
                Text(
                    text = subtitle,
                    modifier = Modifier.padding(top = 2.dp),
                    color = ZenoraTextTertiary,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.SemiBold,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis
                )
            }
        }
    }
}
