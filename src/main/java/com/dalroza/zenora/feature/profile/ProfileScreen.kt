/*
 * Builds the profile tab in Jetpack Compose: a screen shell with pull-to-refresh, an error banner
 * and a loading overlay, plus the cards that fill its list. ProfileScreen only forwards state and
 * callbacks into a LazyColumn whose items come from ProfileScreenLazyContent. ProfileMainCard,
 * StatsCard and HistoryCard are internal building blocks that read ProfileUiState or ProfileStats
 * and turn null fields into fallback strings or images. The pure lookup energyVisual picks the
 * energy card's artwork, and a null result switches that card to its empty layout. No mutable
 * state is held here: data flows down as parameters and user actions flow back up through lambdas.
 */
package com.dalroza.zenora.feature.profile

import androidx.annotation.DrawableRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalroza.zenora.AppServices
import com.dalroza.zenora.R
import com.dalroza.zenora.core.designsystem.ZenoraCard
import com.dalroza.zenora.core.image.RemoteImage
import com.dalroza.zenora.core.ui.AppErrorBanner
import com.dalroza.zenora.core.ui.AppLoadingOverlay
import com.dalroza.zenora.core.ui.AppRefreshContainer
import com.dalroza.zenora.ui.theme.zenoraTextPrimary
import com.dalroza.zenora.ui.theme.zenoraTextSecondary
import com.dalroza.zenora.ui.theme.zenoraTextTertiary

/**
 * Every parameter has a default, so with no arguments it shows a default ProfileUiState with no
 * callbacks, no loading and no error. The nullable item callbacks and showsMembership are handed
 * unchanged to ProfileScreenLazyContent. onRefresh and onRetry default to no-ops rather than null.
 */
@Composable
fun ProfileScreen(
    state: ProfileUiState = ProfileUiState(),
    onSettingsClick: (() -> Unit)? = null,
    onEditProfileClick: (() -> Unit)? = null,
    onMembershipClick: (() -> Unit)? = null,
    onEnergyClick: (() -> Unit)? = null,
    onWishesClick: (() -> Unit)? = null,
    onHexagramsClick: (() -> Unit)? = null,
    showsMembership: Boolean = true,
    isLoading: Boolean = false,
    isRefreshing: Boolean = false,
    hasError: Boolean = false,
    onRefresh: () -> Unit = {},
    onRetry: () -> Unit = {},
    bottomContentPadding: Dp = 0.dp,
    modifier: Modifier = Modifier,
) {
    // Box draws its children in order, so the list is drawn first, then the error banner over the
    // top of the list, then the loading overlay above both.
    Box(modifier = modifier.fillMaxSize()) {
        AppRefreshContainer(
            isRefreshing = isRefreshing,
            onRefresh = onRefresh,
            modifier = Modifier.fillMaxSize(),
        ) {
            // Bottom content padding adds the caller's bottomContentPadding to a fixed 32.dp;
            // passing 56.dp gives 88.dp after the last item. That space comes on top of the
            // navigation bar inset added by navigationBarsPadding.
            LazyColumn(
                modifier = Modifier
                    .fillMaxSize()
                    .navigationBarsPadding(),
                contentPadding = PaddingValues(
                    start = 20.dp,
                    top = 12.dp,
                    end = 20.dp,
                    bottom = 32.dp + bottomContentPadding,
                ),
                content = ProfileScreenLazyContent(
                    state = state,
                    onEditProfileClick = onEditProfileClick,
                    showsMembership = showsMembership,
                    onMembershipClick = onMembershipClick,
                    onEnergyClick = onEnergyClick,
                    onWishesClick = onWishesClick,
                    onHexagramsClick = onHexagramsClick,
                    onSettingsClick = onSettingsClick,
                ),
            )
        }

        // The banner is composed only while hasError is true. It sits at the Box's default
        // top-start alignment with 20.dp/12.dp padding. Its retry goes to onRetry, which is
        // separate from the pull-to-refresh onRefresh.
        if (hasError) {
            AppErrorBanner(
                message = stringResource(R.string.common_load_failed),
                retryTitle = stringResource(R.string.common_retry),
                onRetry = onRetry,
                modifier = Modifier.padding(horizontal = 20.dp, vertical = 12.dp),
            )
        }

        // Unlike the banner, the overlay is composed on every pass and receives isLoading as its
        // visible flag. As the last child it is drawn above the list and the banner.
        AppLoadingOverlay(
            visible = isLoading,
            message = stringResource(R.string.common_loading),
        )
    }
}

/**
 * The inner column adds up to 16 + 60 + 16 + 282 + 16 = 390.dp (padding, header, gap, energy card,
 * padding) against the card's fixed 391.dp. Changing the header or energy card height therefore
 * means changing this value too.
 */
@Composable
internal fun ProfileMainCard(
    state: ProfileUiState,
    onEditProfileClick: (() -> Unit)?,
    onMembershipClick: (() -> Unit)?,
    onEnergyClick: (() -> Unit)?,
    showsMembership: Boolean,
    modifier: Modifier = Modifier,
) {
    // The edit callback is attached to the whole card. The membership pill and the energy card
    // carry their own clickable modifiers when their callbacks are non-null, and Compose gives a
    // tap to the innermost clickable.
    ZenoraCard(
        modifier = modifier
            .fillMaxWidth()
            .height(391.dp),
        shape = RoundedCornerShape(16.dp),
        onClick = onEditProfileClick,
    ) {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // The 60.dp header holds three layers: the avatar at top-start, the name/email column
            // shifted right by 72.dp (60.dp avatar plus 12.dp gap), and the membership pill pinned
            // top-end over that column.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(60.dp),
            ) {
                // The avatar is cropped into a 60.dp circle, and profile_avatar is passed as the
                // placeholder for state.avatarUrl.
                RemoteImage(
                    imageManager = AppServices.imageManager,
                    url = state.avatarUrl,
                    placeholder = R.drawable.profile_avatar,
                    contentDescription = null,
                    modifier = Modifier
                        .align(Alignment.TopStart)
                        .size(60.dp)
                        .clip(CircleShape),
                    contentScale = ContentScale.Crop,
                )
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(start = 72.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    // The 96.dp end padding keeps the name row clear of the pill, which is at most
                    // 88.dp wide, so a long name is cut off before it runs under the pill.
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(end = 96.dp),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // weight(1f, fill = false) lets a long name shrink and end in an ellipsis,
                        // while a short name stays only as wide as its text. This keeps the
                        // chevron right after the name instead of at the row's far end.
                        Text(
                            text = state.userName ?: stringResource(R.string.profile_user_name),
                            modifier = Modifier.weight(1f, fill = false),
                            color = zenoraTextPrimary,
                            fontSize = 18.sp,
                            fontWeight = FontWeight.Medium,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                        )
                        Image(
                            painter = painterResource(R.drawable.profile_chevron_tiny),
                            contentDescription = null,
                            modifier = Modifier
                                .padding(start = 2.dp)
                                .size(12.dp),
                        )
                    }
                    // A null email falls back to the profile_user_email string. Like the name, it
                    // is limited to one line with an ellipsis.
                    Text(
                        text = state.email ?: stringResource(R.string.profile_user_email),
                        modifier = Modifier.padding(top = 3.dp),
                        color = zenoraTextTertiary,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Medium,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
                // The pill exists only when showsMembership is true. The -5.dp offset lifts it
                // slightly above the top edge of the header.
                if (showsMembership) {
                    MembershipPill(
                        isMember = state.isMember,
                        onClick = onMembershipClick,
                        modifier = Modifier
                            .align(Alignment.TopEnd)
                            .offset(y = (-5).dp),
                    )
                }
            }

            EnergyCard(
                element = state.energyElement,
                onClick = onEnergyClick,
                modifier = Modifier.padding(top = 16.dp),
            )
        }
    }
}

/**
 * Draws one of two styles depending on isMember. A member gets a 68×30.dp tinted pill with no
 * shadow or border. A non-member gets an 88×36.dp pill with a shadow, translucent white fill and a
 * 0.5.dp grey border.
 */
@Composable
private fun MembershipPill(
    isMember: Boolean,
    onClick: (() -> Unit)?,
    modifier: Modifier = Modifier,
) {
    // The corner radius is half the pill's height in both styles (15 of 30, 18 of 36), so the ends
    // are fully rounded.
    val shape = RoundedCornerShape(if (isMember) 15.dp else 18.dp)
    // Modifier order matters here. The shadow comes before clip and uses clip = false, so it is
    // drawn outside the shape. clip comes before background, so the fill follows the rounded
    // shape. clickable comes after clip, so the press ripple is clipped too. With a null onClick
    // the pill is not clickable at all.
    Box(
        modifier = modifier
            .size(width = if (isMember) 68.dp else 88.dp, height = if (isMember) 30.dp else 36.dp)
            .then(if (isMember) Modifier else Modifier.shadow(elevation = 4.dp, shape = shape, clip = false))
            .clip(shape)
            .background(
                if (isMember) Color(0x1ADCC6AF) else Color.White.copy(alpha = 0.78f),
            )
            .then(
                if (isMember) Modifier else Modifier.border(0.5.dp, Color(0xFFD8D8D8), shape),
            )
            .then(if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier),
        contentAlignment = Alignment.Center,
    ) {
        // The label resource, colour and weight all switch on isMember; the text stays on one line
        // within the pill's fixed width.
        Text(
            text = stringResource(
                if (isMember) R.string.profile_member_badge else R.string.profile_non_member_badge,
            ),
            color = if (isMember) Color(0x66B26903) else zenoraTextPrimary,
            fontSize = 14.sp,
            fontWeight = if (isMember) FontWeight.Medium else FontWeight.SemiBold,
            maxLines = 1,
        )
    }
}

/**
 * Draws a 282.dp card with 24.dp corners over a light grey fill. Its layers, in drawing order,
 * are: the optional background image and gradient, the title block at top-start, a chevron circle
 * at top-end, the illustration, and a caption at the bottom. When energyVisual returns null, the
 * empty-state illustration and empty strings are shown.
 */
@Composable
private fun EnergyCard(
    element: String?,
    onClick: (() -> Unit)?,
    modifier: Modifier = Modifier,
) {
    // visual is null both for a null element and for any name energyVisual does not know, such as
    // "air".
    val visual = energyVisual(element)

    Box(
        modifier = modifier
            .fillMaxWidth()
            .height(282.dp)
            .clip(RoundedCornerShape(24.dp))
            .background(Color(0xFFF8F9F9))
            .then(if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier),
    ) {
        // The background image (faded by backgroundAlpha) and the gradient drawn over it appear
        // only for a known element; otherwise the plain grey fill shows.
        if (visual != null) {
            Image(
                painter = painterResource(visual.background),
                contentDescription = null,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop,
                alpha = visual.backgroundAlpha,
            )
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(Brush.verticalGradient(visual.gradientColors)),
            )
        }

        Column(
            modifier = Modifier.padding(start = 14.dp, top = 16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                text = stringResource(R.string.profile_energy_title),
                color = zenoraTextPrimary,
                fontSize = 18.sp,
                fontWeight = FontWeight.SemiBold,
            )
            Text(
                text = stringResource(R.string.profile_energy_subtitle),
                modifier = Modifier.padding(top = 8.dp),
                color = zenoraTextSecondary,
                fontSize = 14.sp,
            )
        }

        // This chevron circle has no click handler of its own; taps on it reach the card-wide
        // clickable when onClick is set.
        Box(
            modifier = Modifier
                .align(Alignment.TopEnd)
                .padding(top = 22.dp, end = 16.dp)
                .size(32.dp)
                .clip(CircleShape)
                .background(Color.White.copy(alpha = 0.78f)),
            contentAlignment = Alignment.Center,
        ) {
            Image(
                painter = painterResource(R.drawable.profile_chevron_row),
                contentDescription = null,
                modifier = Modifier.size(16.dp),
            )
        }

        // For example, element "Earth" is lowercased to "earth" and gets a 228×171.dp illustration
        // anchored top-centre, shifted 8.5.dp right and 52.dp down, below the title block. The
        // other elements shift it by -0.5.dp. With a null visual, app_state_empty is centred at
        // 132.dp.
        Image(
            painter = painterResource(visual?.illustration ?: R.drawable.app_state_empty),
            contentDescription = null,
            modifier = if (visual == null) {
                Modifier
                    .align(Alignment.Center)
                    .size(132.dp)
            } else {
                Modifier
                    .align(Alignment.TopCenter)
                    .offset(x = visual.illustrationCenterOffset, y = 52.dp)
                    .size(width = 228.dp, height = 171.dp)
            },
            contentScale = ContentScale.Fit,
        )

        // The caption is centred at the bottom. Its title and description come from the visual, or
        // fall back to the empty-state strings when the visual is null.
        Column(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .padding(start = 20.dp, end = 20.dp, bottom = 14.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(
                text = stringResource(visual?.title ?: R.string.profile_energy_empty_title),
                color = zenoraTextPrimary,
                fontSize = 18.sp,
                fontWeight = FontWeight.Medium,
            )
            Text(
                text = stringResource(
                    visual?.description ?: R.string.profile_energy_empty_subtitle,
                ),
                modifier = Modifier.padding(top = 8.dp),
                color = zenoraTextPrimary,
                fontSize = 14.sp,
                textAlign = TextAlign.Center,
            )
        }
    }
}

// Maps the element name (case-insensitive) to its card visuals; unknown or missing elements yield null.
private fun energyVisual(element: String?): EnergyVisual? =
    when (element?.lowercase()) {
        "fire" -> EnergyVisual(
            background = R.drawable.profile_energy_fire_background,
            illustration = R.drawable.profile_energy_fire_illustration,
            title = R.string.energy_fire,
            description = R.string.energy_fire_traits,
            backgroundAlpha = 0.03f,
            illustrationCenterOffset = (-0.5f).dp,
            gradientColors = listOf(Color(0x05AA7070), Color(0x05812020)),
        )
        "wood" -> EnergyVisual(
            background = R.drawable.profile_energy_wood_background,
            illustration = R.drawable.profile_energy_wood_illustration,
            title = R.string.energy_wood,
            description = R.string.energy_wood_traits,
            backgroundAlpha = 0.06f,
            illustrationCenterOffset = (-0.5f).dp,
            gradientColors = listOf(Color(0x0570AA70), Color(0x05208120)),
        )
        "earth" -> EnergyVisual(
            background = R.drawable.profile_energy_earth_background,
            illustration = R.drawable.profile_energy_earth_illustration,
            title = R.string.energy_earth,
            description = R.string.energy_earth_traits,
            backgroundAlpha = 0.06f,
            illustrationCenterOffset = 8.5f.dp,
            gradientColors = listOf(Color(0x05AA7270), Color(0x05814A20)),
        )
        "metal" -> EnergyVisual(
            background = R.drawable.profile_energy_metal_background,
            illustration = R.drawable.profile_energy_metal_illustration,
            title = R.string.energy_metal,
            description = R.string.energy_metal_traits,
            backgroundAlpha = 0.06f,
            illustrationCenterOffset = (-0.5f).dp,
            gradientColors = listOf(Color(0x05AAA070), Color(0x05815820)),
        )
        "water" -> EnergyVisual(
            background = R.drawable.profile_energy_water_background,
            illustration = R.drawable.profile_energy_water_illustration,
            title = R.string.energy_water,
            description = R.string.energy_water_traits,
            backgroundAlpha = 0.06f,
            illustrationCenterOffset = (-0.5f).dp,
            gradientColors = listOf(Color(0x057098AA), Color(0x05204481)),
        )
        else -> null
    }

/**
 * Shows four stats from ProfileStats as equal-width columns with thin dividers between them. A
 * null value is shown as the "unknown" string.
 */
@Composable
internal fun StatsCard(
    stats: ProfileStats,
    modifier: Modifier = Modifier,
) {
    // The list is rebuilt on each composition, and its order sets the left-to-right order of the
    // columns: streak, meditation, blessing, divination.
    val statItems = listOf(
        ProfileStat(
            icon = R.drawable.profile_stat_streak_icon,
            value = stats.streakDays,
            title = R.string.profile_stats_streak_days,
        ),
        ProfileStat(
            icon = R.drawable.profile_stat_meditation_icon,
            value = stats.meditationCount,
            title = R.string.profile_stats_meditation_count,
        ),
        ProfileStat(
            icon = R.drawable.profile_stat_blessing_icon,
            value = stats.blessingCount,
            title = R.string.profile_stats_blessing_count,
        ),
        ProfileStat(
            icon = R.drawable.profile_stat_divination_icon,
            value = stats.divinationCount,
            title = R.string.profile_stats_divination_count,
        ),
    )

    // Both the card and the row use heightIn(min = 119.dp) instead of a fixed height, so the card
    // can grow when a stat name wraps to two lines.
    ZenoraCard(
        modifier = modifier
            .fillMaxWidth()
            .heightIn(min = 119.dp),
        shape = RoundedCornerShape(16.dp),
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = 119.dp)
                .padding(start = 8.dp, top = 20.dp, end = 8.dp, bottom = 17.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            // Each StatItem takes weight(1f), so the four columns split equally whatever width the
            // three 1.dp dividers leave.
            statItems.forEachIndexed { index, item ->
                StatItem(
                    stat = item,
                    modifier = Modifier.weight(1f),
                )
                // A divider follows indices 0, 1 and 2 but not index 3 (lastIndex), so dividers
                // appear only between items. Each is pushed 42.dp down the row, below the 32.dp
                // icon badge.
                if (index != statItems.lastIndex) {
                    Box(
                        modifier = Modifier
                            .padding(top = 42.dp)
                            .width(1.dp)
                            .height(37.dp)
                            .background(Color.Black.copy(alpha = 0.04f)),
                    )
                }
            }
        }
    }
}

/**
 * The title is resolved once into name, because its length also picks the font size below.
 */
@Composable
private fun StatItem(
    stat: ProfileStat,
    modifier: Modifier = Modifier,
) {
    val name = stringResource(stat.title)
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Box(
            modifier = Modifier
                .size(32.dp)
                .clip(RoundedCornerShape(16.dp))
                .background(Color(0xFFEFF1F0)),
            contentAlignment = Alignment.Center,
        ) {
            Image(
                painter = painterResource(stat.icon),
                contentDescription = null,
                modifier = Modifier.size(18.dp),
            )
        }
        // A null value shows common_unknown, while zero is shown as "0".
        Text(
            text = stat.value?.toString() ?: stringResource(R.string.common_unknown),
            modifier = Modifier.padding(top = 4.dp),
            color = zenoraTextPrimary,
            fontSize = 18.sp,
            fontWeight = FontWeight.SemiBold,
            lineHeight = 22.sp,
        )
        // The length check counts characters, not rendered width. A 9-character name gets 12.sp,
        // an 8-character name keeps 14.sp, and either can wrap to two lines before being cut off
        // with an ellipsis.
        Text(
            text = name,
            modifier = Modifier.padding(top = 3.dp),
            color = zenoraTextPrimary,
            fontSize = if (name.length > 8) 12.sp else 14.sp,
            fontWeight = FontWeight.SemiBold,
            lineHeight = 18.sp,
            textAlign = TextAlign.Center,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

/**
 * The fixed 160.dp height holds two 79.5.dp rows plus the divider between them (1.dp by Material3
 * default): 79.5 + 1 + 79.5 = 160.
 */
@Composable
internal fun HistoryCard(
    stats: ProfileStats,
    onWishesClick: (() -> Unit)?,
    onHexagramsClick: (() -> Unit)?,
    modifier: Modifier = Modifier,
) {
    ZenoraCard(
        modifier = modifier
            .fillMaxWidth()
            .height(160.dp),
        shape = RoundedCornerShape(16.dp),
    ) {
        Column(
            modifier = Modifier,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // count is both the plural quantity and the format argument. For example, 1 picks the
            // "one" form and inserts 1. A null vowCount shows common_unknown instead.
            HistoryRow(
                icon = R.drawable.profile_wish_icon,
                title = stringResource(R.string.profile_wishes_title),
                subtitle = stats.vowCount?.let { count ->
                    pluralStringResource(R.plurals.profile_wishes_subtitle, count, count)
                } ?: stringResource(R.string.common_unknown),
                onClick = onWishesClick,
            )
            // The divider is inset 16.dp on both sides, so it does not reach the card edges.
            HorizontalDivider(
                modifier = Modifier.padding(horizontal = 16.dp),
                color = Color.Black.copy(alpha = 0.04f),
            )
            // The hexagram subtitle reads divinationCount, the same value StatsCard shows in its
            // divination column, so the two always match.
            HistoryRow(
                icon = R.drawable.profile_hexagram_icon,
                title = stringResource(R.string.profile_hexagrams_title),
                subtitle = stats.divinationCount?.let { count ->
                    pluralStringResource(R.plurals.profile_hexagrams_subtitle, count, count)
                } ?: stringResource(R.string.common_unknown),
                onClick = onHexagramsClick,
            )
        }
    }
}

/**
 * Draws a 79.5.dp row: a 40.dp icon circle, a title and subtitle column, and a trailing chevron.
 * The row is tappable only when onClick is non-null.
 */
@Composable
private fun HistoryRow(
    @DrawableRes icon: Int,
    title: String,
    subtitle: String,
    onClick: (() -> Unit)?,
) {
    // clickable comes before padding, so the tap target and ripple cover the full row width,
    // including the 16.dp and 18.dp side padding.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(79.5.dp)
            .then(if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier)
            .padding(start = 16.dp, end = 18.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            modifier = Modifier
                .size(40.dp)
                .clip(CircleShape)
                .background(Color(0xFFEFF1F0)),
            contentAlignment = Alignment.Center,
        ) {
            Image(
                painter = painterResource(icon),
                contentDescription = null,
                modifier = Modifier.size(24.dp),
            )
        }
        // weight(1f) gives the text column all the leftover width, which pushes the chevron to the
        // row's end whatever the text length.
        Column(
            modifier = Modifier
                .weight(1f)
                .padding(start = 11.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                text = title,
                color = zenoraTextPrimary,
                fontSize = 14.sp,
                fontWeight = FontWeight.SemiBold,
            )
            Text(
                text = subtitle,
                modifier = Modifier.padding(top = 6.dp),
                color = zenoraTextTertiary,
                fontSize = 14.sp,
                fontWeight = FontWeight.Medium,
            )
        }
        // The chevron has no contentDescription and no click handler of its own; the row-level
        // clickable handles taps.
        Image(
            painter = painterResource(R.drawable.profile_chevron_row),
            contentDescription = null,
            modifier = Modifier.size(16.dp),
        )
    }
}
