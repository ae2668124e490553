/*
 * Draws the rows of the Zen Master chat list. These are the user's bubble with their avatar,
 * Nora's reply with an optional recommendation card and a report control, and a typing row shown
 * while a reply has no text. The message rows are stateless: the user's text and avatar URL, or an
 * assistant message with its callbacks and report flag, arrive as arguments, and taps go back
 * through those callbacks. The user and assistant rows share a bubble shape and the same 16dp by
 * 6dp row padding.
 */
package com.dalroza.zenora.feature.zenmaster

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalroza.zenora.AppServices
import com.dalroza.zenora.R
import com.dalroza.zenora.core.image.RemoteImage
import com.dalroza.zenora.ui.theme.ZenoraSerif
import com.dalroza.zenora.ui.theme.ZenoraSurface
import com.dalroza.zenora.ui.theme.ZenoraTextPrimary
import com.dalroza.zenora.ui.theme.ZenoraTextSecondary

/**
 * This 18dp shape is shared by the user and assistant bubbles so that both sides look the same.
 */
private val BubbleShape = RoundedCornerShape(18.dp)

/** The user's own message: a dark bubble on the end side, beside the profile avatar. */
@Composable
internal fun UserMessage(content: String, avatarUrl: String) {
    // spacedBy with Alignment.End packs the bubble and avatar against the end edge, with 8dp
    // between them.
    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 6.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.End),
        verticalAlignment = Alignment.Top,
    ) {
        // weight(1f, fill = false) lets a short message shrink to its text. A long message can
        // take all the width left beside the avatar and wrap, without pushing the avatar off the
        // row. The background is applied before the padding, so the padding lies inside the dark
        // bubble.
        Text(
            text = content,
            color = Color.White,
            fontSize = 15.sp,
            lineHeight = 22.sp,
            fontFamily = ZenoraSerif,
            modifier = Modifier
                .weight(1f, fill = false)
                .background(Color(0xFF2F2F2F), BubbleShape)
                .padding(horizontal = 14.dp, vertical = 10.dp),
        )
        // The avatar is loaded from avatarUrl through the shared image manager, with the bundled
        // profile_avatar drawable passed as its placeholder.
        RemoteImage(
            imageManager = AppServices.imageManager,
            url = avatarUrl,
            placeholder = R.drawable.profile_avatar,
            contentDescription = null,
            modifier = Modifier.size(36.dp).clip(CircleShape),
        )
    }
}

/**
 * Nora's reply beside her icon, with its recommendation card when it carries one and a report
 * button once it has text.
 */
@Composable
internal fun AssistantMessage(
    message: ZenMasterMessage,
    onRecommendation: (ZenMasterRecommendationCategory) -> Unit,
    onReport: () -> Unit,
    reportEnabled: Boolean,
) {
    // Unlike the user row, this row uses the default start arrangement, so the avatar and content
    // sit against the start edge.
    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 6.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top,
    ) {
        NoraAvatar()
        // fill = false keeps the column only as wide as its content while still letting long text
        // wrap within the remaining width.
        Column(modifier = Modifier.weight(1f, fill = false), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // An empty content string skips the bubble entirely. A message that carries only a
            // recommendation then shows just the card beside the avatar.
            if (message.content.isNotEmpty()) {
                Text(
                    text = message.content,
                    color = ZenoraTextPrimary,
                    fontSize = 15.sp,
                    lineHeight = 22.sp,
                    fontFamily = ZenoraSerif,
                    modifier = Modifier
                        .background(ZenoraSurface, BubbleShape)
                        .padding(horizontal = 14.dp, vertical = 10.dp),
                )
            }
            // The card appears only when the message carries a recommendation, and it sits between
            // the text bubble and the report control.
            message.recommendation?.let { RecommendationCard(it, onRecommendation) }
            // The report control follows the same empty-content check as the bubble, so there is
            // nothing to report until the reply has text.
            if (message.content.isNotEmpty()) {
                // When reportEnabled is false the control is dimmed to 40% alpha and its clickable
                // is disabled, so it stays visible but ignores taps. Clip comes before clickable
                // so the ripple is rounded. Padding comes after clickable so the padded area
                // counts as part of the touch target.
                Row(
                    modifier = Modifier
                        .alpha(if (reportEnabled) 1f else 0.4f)
                        .clip(RoundedCornerShape(12.dp))
                        .clickable(enabled = reportEnabled, role = Role.Button, onClick = onReport)
                        .padding(horizontal = 6.dp, vertical = 4.dp),
                    horizontalArrangement = Arrangement.spacedBy(4.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The flag icon is decorative, because the text label next to it already names
                    // the action.
                    Image(painter = painterResource(R.drawable.ic_flag_outline), contentDescription = null, modifier = Modifier.size(14.dp))
                    Text(
                        text = stringResource(R.string.zen_master_report_button),
                        color = ZenoraTextSecondary,
                        fontSize = 12.sp,
                        fontFamily = ZenoraSerif,
                    )
                }
            }
        }
    }
}

/** The row shown while a reply is on its way and has no text yet. */
@Composable
internal fun LazyItemScope.TypingMessage() {
    // The content is centered vertically because the typing text has no bubble whose top should
    // line up with the avatar.
    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 6.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        NoraAvatar()
        ZenMasterTypingText()
    }
}

@Composable
private fun NoraAvatar() {
    // This is the same icon the intro screen uses, but here it carries Nora's name as its
    // description, so screen readers identify who is speaking.
    Image(
        painter = painterResource(R.drawable.wisdom_chat_icon),
        contentDescription = stringResource(R.string.wisdom_nora_name),
        modifier = Modifier.size(36.dp).clip(CircleShape),
    )
}

@Composable
private fun RecommendationCard(
    recommendation: ZenMasterRecommendation,
    onRecommendation: (ZenMasterRecommendationCategory) -> Unit,
) {
    // The when expression must cover every category, so adding a category will not compile until
    // it is given artwork and an action label here. Each branch yields a drawable and string pair,
    // which is destructured into art and action.
    val (art, action) = when (recommendation.category) {
        ZenMasterRecommendationCategory.Meditation -> R.drawable.zen_master_recommendation_meditation to R.string.zen_master_action_meditation
        ZenMasterRecommendationCategory.Blessing -> R.drawable.zen_master_recommendation_blessing to R.string.zen_master_action_blessing
        ZenMasterRecommendationCategory.Divination -> R.drawable.zen_master_recommendation_divination to R.string.zen_master_action_divination
    }
    // The card is capped at 300dp wide. A tap passes only the category to onRecommendation, not
    // the title or subtitle. Clip comes before background and clickable, so the fill and ripple
    // both have rounded corners.
    Row(
        modifier = Modifier
            .widthIn(max = 300.dp)
            .clip(RoundedCornerShape(16.dp))
            .background(ZenoraSurface)
            .clickable(role = Role.Button) { onRecommendation(recommendation.category) }
            .padding(12.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Image(
            painter = painterResource(art),
            contentDescription = null,
            modifier = Modifier.size(48.dp).clip(RoundedCornerShape(12.dp)),
            contentScale = ContentScale.Crop,
        )
        // weight(1f) gives the text column all the width left after the 48dp artwork and the 12dp
        // gap.
        Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
            Text(text = stringResource(R.string.zen_master_recommended), color = ZenoraTextSecondary, fontSize = 11.sp, fontFamily = ZenoraSerif)
            // Empty title or subtitle strings are left out rather than drawn as blank lines. The
            // Recommended label and the action label always appear.
            if (recommendation.title.isNotEmpty()) {
                Text(
                    text = recommendation.title,
                    color = ZenoraTextPrimary,
                    fontSize = 15.sp,
                    fontWeight = FontWeight.SemiBold,
                    fontFamily = ZenoraSerif,
                )
            }
            if (recommendation.subtitle.isNotEmpty()) {
                Text(text = recommendation.subtitle, color = ZenoraTextSecondary, fontSize = 13.sp, fontFamily = ZenoraSerif)
            }
            Text(
                text = stringResource(action),
                color = ZenoraTextPrimary,
                fontSize = 13.sp,
                fontWeight = FontWeight.SemiBold,
                fontFamily = ZenoraSerif,
                modifier = Modifier.padding(top = 4.dp),
            )
        }
    }
}
