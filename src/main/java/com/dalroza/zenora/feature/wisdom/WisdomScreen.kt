/*
 * Builds the wisdom screen in Compose: a scrolling list whose single item hands the UI state and
 * click callbacks to WisdomItemContent, with an error banner and a loading overlay stacked above
 * it. State and callbacks pass down unchanged, and null callbacks are forwarded as null. The other
 * composables here are internal building blocks: a two-column feature row, a feature card, the
 * Nora card with its chat button, a card drawn over a cropped background image, and the
 * recommendation quote.
 */
package com.dalroza.zenora.feature.wisdom

import androidx.annotation.DrawableRes
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.dalroza.zenora.R
import com.dalroza.zenora.core.designsystem.ZenoraCard
import com.dalroza.zenora.core.ui.AppErrorBanner
import com.dalroza.zenora.core.ui.AppLoadingOverlay
import com.dalroza.zenora.ui.theme.ZenoraCardBorder
import com.dalroza.zenora.ui.theme.ZenoraTextPrimary
import com.dalroza.zenora.ui.theme.ZenoraTextTertiary

@Composable
fun WisdomScreen(
    state: WisdomUiState = WisdomUiState(),
    onMeditationClick: (() -> Unit)? = null,
    onBlessingClick: (() -> Unit)? = null,
    onDivinationClick: (() -> Unit)? = null,
    onSutraClick: (() -> Unit)? = null,
    onDailySutraClick: (() -> Unit)? = null,
    onNoraClick: (() -> Unit)? = null,
    showsSutra: Boolean = true,
    isLoading: Boolean = false,
    hasError: Boolean = false,
    onRetry: () -> Unit = {},
    bottomContentPadding: Dp = 0.dp,
    modifier: Modifier = Modifier,
) {
    // The Box draws its children in order, so the list is at the bottom, the banner sits over it,
    // and the overlay, drawn last, covers both.
    Box(modifier = modifier.fillMaxSize()) {
        // The bottom content padding adds the caller's extra space to the 24dp base, so a 56dp bar
        // gives 80dp and the last content can scroll clear of it. The navigation bar insets are
        // applied outside this padding.
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .navigationBarsPadding(),
            contentPadding = PaddingValues(
                start = 20.dp,
                top = 12.dp,
                end = 20.dp,
                bottom = 24.dp + bottomContentPadding,
            ),
        ) {
            // All content is one lazy item, so it is composed as a single unit rather than section
            // by section.
            item {
                WisdomItemContent(
                    state = state,
                    onNoraClick = onNoraClick,
                    onMeditationClick = onMeditationClick,
                    onBlessingClick = onBlessingClick,
                    onDivinationClick = onDivinationClick,
                    showsSutra = showsSutra,
                    onSutraClick = onSutraClick,
                    onDailySutraClick = onDailySutraClick,
                )
            }
        }

        // The banner is laid over the top of the list rather than replacing it, so content that
        // already loaded stays visible behind it.
        if (hasError) {
            AppErrorBanner(
                message = stringResource(R.string.common_load_failed),
                retryTitle = stringResource(R.string.common_retry),
                onRetry = onRetry,
                modifier = Modifier.padding(horizontal = 20.dp, vertical = 12.dp),
            )
        }
        // The overlay is always composed, and its visible flag decides whether it shows.
        AppLoadingOverlay(visible = isLoading, message = stringResource(R.string.common_loading))
    }
}

/**
 * Each card gets weight 1, so both split the width left after the 16dp gap; a 350dp row gives two
 * 167dp cards.
 */
@Composable
internal fun FeatureRow(first: WisdomFeature, second: WisdomFeature?) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(16.dp),
        verticalAlignment = Alignment.Top,
    ) {
        WisdomFeatureCard(first, Modifier.weight(1f))
        // When the second feature is null, a Spacer with the same weight takes its half, so a lone
        // first card stays half-width instead of stretching across the row.
        if (second != null) WisdomFeatureCard(second, Modifier.weight(1f)) else Spacer(Modifier.weight(1f))
    }
}

/**
 * The fixed 105dp height keeps cards in a row level whatever their text. The title is cut to one
 * line with an ellipsis, while the subtitle is limited to two lines and clipped by default.
 */
@Composable
private fun WisdomFeatureCard(feature: WisdomFeature, modifier: Modifier = Modifier) {
    ZenoraCard(
        shape = RoundedCornerShape(17.dp),
        modifier = modifier.height(105.dp),
        onClick = feature.onClick,
    ) {
        Column(modifier = Modifier.fillMaxWidth().padding(start = 18.dp, top = 19.dp, end = 12.dp)) {
            Text(
                text = feature.title,
                color = Color.Black.copy(alpha = 0.82f),
                fontSize = 16.sp,
                fontWeight = FontWeight.SemiBold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            // The 58dp end padding plus the column's 12dp keeps subtitle text 70dp from the card
            // edge. That is just past the icon, which spans from 4dp to 68dp off that edge.
            Text(
                text = feature.subtitle,
                modifier = Modifier.padding(top = 5.dp, end = 58.dp),
                color = Color.Black.copy(alpha = 0.48f),
                fontSize = 14.sp,
                maxLines = 2,
            )
        }
        // The icon is pinned to the bottom-end corner. With a 12dp bottom inset and a 64dp size,
        // its top sits 29dp below the top of the 105dp card, beside the text.
        Image(
            painter = painterResource(feature.icon),
            contentDescription = null,
            modifier = Modifier.align(Alignment.BottomEnd).padding(end = 4.dp, bottom = 12.dp).size(64.dp),
            contentScale = ContentScale.Fit,
        )
    }
}

/**
 * The card is given no click handler, so only the chat button reacts to taps. The background's
 * description reuses the Nora name string.
 */
@Composable
internal fun NoraCard(benefitText: String, onClick: (() -> Unit)?, modifier: Modifier = Modifier) {
    ImageBackgroundCard(
        background = R.drawable.wisdom_nora_card_background,
        contentDescription = stringResource(R.string.wisdom_nora_name),
        modifier = modifier.fillMaxWidth().height(142.dp),
    ) {
        Column(modifier = Modifier.padding(start = 18.dp, top = 20.dp)) {
            // The children are measured in order, so the name and separator take their space
            // first. The benefit text gets what remains and ends with an ellipsis on one line.
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    text = stringResource(R.string.wisdom_nora_name),
                    color = ZenoraTextPrimary,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.SemiBold,
                )
                Text(
                    text = stringResource(R.string.wisdom_separator),
                    modifier = Modifier.padding(horizontal = 8.dp),
                    color = ZenoraTextTertiary,
                    fontSize = 12.sp,
                )
                Text(
                    text = benefitText,
                    color = ZenoraTextTertiary,
                    fontSize = 12.sp,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
            Text(
                text = stringResource(R.string.wisdom_nora_subtitle),
                modifier = Modifier.padding(top = 7.dp),
                color = ZenoraTextPrimary,
                fontSize = 14.sp,
            )
            // The button is only enabled when a click handler is supplied.
            Surface(
                onClick = { onClick?.invoke() },
                modifier = Modifier.padding(top = 12.dp).size(width = 109.dp, height = 36.dp),
                enabled = onClick != null,
                shape = RoundedCornerShape(18.dp),
                color = Color.White.copy(alpha = 0.78f),
                border = BorderStroke(1.dp, ZenoraCardBorder),
            ) {
                // Surface passes its minimum size to its content, so this Row fills the 109 by
                // 36dp button and the centred arrangement places the icon and label in the middle.
                Row(horizontalArrangement = Arrangement.Center, verticalAlignment = Alignment.CenterVertically) {
                    Image(painter = painterResource(R.drawable.wisdom_chat_icon), contentDescription = null, modifier = Modifier.size(16.dp))
                    Text(
                        text = stringResource(R.string.wisdom_nora_chat),
                        modifier = Modifier.padding(start = 6.dp),
                        color = ZenoraTextPrimary,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.SemiBold,
                    )
                }
            }
        }
    }
}

/**
 * The box is clipped to 16dp corners before clickable is applied, so the press ripple is clipped
 * to the rounded shape as well. The image fills whatever size the caller's modifier sets, and Crop
 * scales it to cover that area, trimming the overflow.
 */
@Composable
internal fun ImageBackgroundCard(
    @DrawableRes background: Int,
    contentDescription: String,
    modifier: Modifier = Modifier,
    onClick: (() -> Unit)? = null,
    content: @Composable () -> Unit,
) {
    Box(
        modifier = modifier
            .clip(RoundedCornerShape(16.dp))
            .then(if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier),
    ) {
        Image(
            painter = painterResource(background),
            contentDescription = contentDescription,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop,
        )
        // The content is a plain lambda rather than a BoxScope one, so it is placed at the box's
        // top-start and drawn over the image.
        content()
    }
}

/**
 * The daily passage's quote on the recommendation card, with a link line that reads on to the
 * passage; the whole card takes the tap.
 */
@Composable
internal fun WisdomRecommendationQuote(text: String) {
    Column(modifier = Modifier.padding(start = 18.dp, top = 20.dp, end = 18.dp, bottom = 16.dp)) {
        // The quote is capped at three lines and ends with an ellipsis, so a long passage cannot
        // push the link line out of the card.
        Text(
            text = text,
            color = ZenoraTextPrimary,
            fontSize = 16.sp,
            fontWeight = FontWeight.SemiBold,
            maxLines = 3,
            overflow = TextOverflow.Ellipsis,
        )
        Row(modifier = Modifier.padding(top = 12.dp), verticalAlignment = Alignment.CenterVertically) {
            Text(text = stringResource(R.string.wisdom_recommendation_link), color = ZenoraTextTertiary, fontSize = 13.sp)
            // The arrow has a null content description, so accessibility services read only the
            // link text.
            Image(
                painter = painterResource(R.drawable.wisdom_recommendation_arrow),
                contentDescription = null,
                modifier = Modifier.padding(start = 4.dp).size(12.dp),
            )
        }
    }
}
