/*
 * Renders the membership purchase card shown as one item of a lazy list. It has a free-tier
 * heading, then a white premium panel with a fixed feature checklist, one price option per
 * product, a purchase button and two footnotes. The class keeps no state of its own: each
 * composition reads the selection, the enabled flag and both callbacks exactly as they were passed
 * in. A tapped option is only reported through onSelect, so the caller must rebuild this content
 * with the new selection before the highlight and the button change.
 */
package com.dalroza.zenora.feature.payment

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalroza.zenora.R
import com.dalroza.zenora.core.payment.StripeProduct
import com.dalroza.zenora.ui.theme.zenoraSerif
import com.dalroza.zenora.ui.theme.zenoraTextPrimary

/**
 * selected is matched by equality against each entry of products; if it matches none, no option is
 * highlighted, yet it is still passed to the purchase button.
 */
internal class MembershipPurchaseItemContent(
    private val selected: StripeProduct,
    private val enabled: Boolean,
    private val onPurchase: () -> Unit,
    private val products: List<StripeProduct>,
    private val onSelect: (StripeProduct) -> Unit,
) {
    /**
     * As an operator invoke, an instance is called like a function from inside a lazy list item,
     * with that item's scope as the argument.
     */
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        // Makes the item scope the receiver for everything composed below.
        with(itemScope) {
            // The clip and the border use the same top-only rounded shape, so the stroke follows
            // the clipped corners while the bottom corners stay square. The first padding sits
            // outside the clip and leaves an empty 18dp gap above the card. The last padding comes
            // after the border, so the contents are inset inside the stroke.
            Column(
                modifier = Modifier
                    .padding(top = 18.dp)
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(topStart = 34.dp, topEnd = 34.dp))
                    .background(Color(0xFFF0F0F0).copy(alpha = 0.92f))
                    .border(
                        width = 1.dp,
                        color = Color.White.copy(alpha = 0.72f),
                        shape = RoundedCornerShape(topStart = 34.dp, topEnd = 34.dp),
                    )
                    .padding(start = 18.dp, top = 18.dp, end = 18.dp, bottom = 24.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // Alpha sets the text hierarchy here: 0.72 for this heading and 0.60 for the body
                // below it.
                Text(
                    text = stringResource(R.string.onboarding_membership_free_title),
                    color = zenoraTextPrimary.copy(alpha = 0.72f),
                    fontSize = 18.sp,
                    fontWeight = FontWeight.SemiBold,
                    fontFamily = zenoraSerif,
                )
                Text(
                    text = stringResource(R.string.onboarding_membership_free_body),
                    modifier = Modifier.padding(top = 10.dp),
                    color = zenoraTextPrimary.copy(alpha = 0.60f),
                    fontSize = 13.sp,
                    fontFamily = zenoraSerif,
                    textAlign = TextAlign.Center,
                    lineHeight = 18.sp,
                )
                // The inner panel draws a 24dp rounded white background without clipping. Its
                // padding comes after the background, so the contents sit inside the white area.
                Column(
                    modifier = Modifier
                        .padding(top = 16.dp)
                        .fillMaxWidth()
                        .background(Color.White, RoundedCornerShape(24.dp))
                        .padding(horizontal = 18.dp, vertical = 20.dp),
                    horizontalAlignment = Alignment.Start,
                ) {
                    // align overrides the panel's Start alignment for the headings only, so the
                    // feature rows and price options stay start-aligned.
                    Text(
                        text = stringResource(R.string.onboarding_membership_premium_title),
                        modifier = Modifier.align(Alignment.CenterHorizontally),
                        color = zenoraTextPrimary.copy(alpha = 0.76f),
                        fontSize = 18.sp,
                        fontWeight = FontWeight.SemiBold,
                        fontFamily = zenoraSerif,
                    )
                    Text(
                        text = stringResource(R.string.onboarding_membership_premium_subtitle),
                        modifier = Modifier
                            .padding(top = 8.dp)
                            .align(Alignment.CenterHorizontally),
                        color = zenoraTextPrimary.copy(alpha = 0.56f),
                        fontSize = 12.sp,
                        fontFamily = zenoraSerif,
                        textAlign = TextAlign.Center,
                    )
                    // The five features are fixed resource ids in this order and are the same
                    // whatever products are offered. Each row is spaced 12dp from the one above
                    // it.
                    listOf(
                        R.string.onboarding_membership_feature_meditation,
                        R.string.onboarding_membership_feature_energy,
                        R.string.onboarding_membership_feature_nora,
                        R.string.onboarding_membership_feature_teachings,
                        R.string.onboarding_membership_feature_divination,
                    ).forEach { featureRes ->
                        Row(
                            modifier = Modifier.padding(top = 12.dp),
                            horizontalArrangement = Arrangement.Start,
                            verticalAlignment = Alignment.Top,
                        ) {
                            // A null contentDescription makes the check icon decorative, so screen
                            // readers read only the feature text. Because the row aligns to the
                            // top, the 2dp top padding nudges the 16dp icon down toward the first
                            // text line.
                            Image(
                                painter = painterResource(R.drawable.onboarding_membership_feature_check),
                                contentDescription = null,
                                modifier = Modifier
                                    .padding(top = 2.dp)
                                    .size(16.dp),
                            )
                            // weight(1f) gives the text the width left after the icon and the 10dp
                            // gap, so long lines wrap inside the panel.
                            Text(
                                text = stringResource(featureRes),
                                modifier = Modifier
                                    .padding(start = 10.dp)
                                    .weight(1f),
                                color = zenoraTextPrimary.copy(alpha = 0.68f),
                                fontSize = 13.sp,
                                fontFamily = zenoraSerif,
                                lineHeight = 18.sp,
                            )
                        }
                    }
                    Column(
                        modifier = Modifier
                            .padding(top = 14.dp)
                            .fillMaxWidth(),
                        horizontalAlignment = Alignment.Start,
                    ) {
                        // Each onClick closes over its own product, so a tap reports that option
                        // rather than the current selection. An empty list shows no options, but
                        // the 14dp spacing above the column remains.
                        products.forEach { product ->
                            MembershipPriceOption(
                                product = product,
                                selected = product == selected,
                                onClick = { onSelect(product) },
                            )
                        }
                    }
                    // The button always gets the held selection, not the option tapped last, and
                    // enabled passes through unchanged.
                    MembershipPurchaseButton(
                        product = selected,
                        enabled = enabled,
                        onClick = onPurchase,
                        modifier = Modifier
                            .padding(top = 16.dp),
                    )
                    Text(
                        text = stringResource(R.string.onboarding_membership_cancel_anytime),
                        modifier = Modifier
                            .padding(top = 14.dp)
                            .align(Alignment.CenterHorizontally),
                        color = zenoraTextPrimary.copy(alpha = 0.46f),
                        fontSize = 11.sp,
                        fontFamily = zenoraSerif,
                    )
                    // This notice fills the panel width, so its centred text wraps within the
                    // panel. The cancel note above is instead a single element centred by align.
                    Text(
                        text = stringResource(R.string.stripe_purchase_browser_notice),
                        modifier = Modifier
                            .padding(top = 8.dp)
                            .fillMaxWidth(),
                        color = zenoraTextPrimary.copy(alpha = 0.40f),
                        fontSize = 10.sp,
                        fontFamily = zenoraSerif,
                        textAlign = TextAlign.Center,
                        lineHeight = 15.sp,
                    )
                }
            }
        }
    }
}
