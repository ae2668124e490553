package com.dalroza.zenora.feature.payment

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalroza.zenora.R
import com.dalroza.zenora.core.designsystem.ZenoraTopBar
import com.dalroza.zenora.core.payment.StripeProduct
import com.dalroza.zenora.core.payment.formattedPrice
import com.dalroza.zenora.ui.theme.ZenoraSerif
import com.dalroza.zenora.ui.theme.ZenoraTextPrimary

/**
 * Quota purchase screen shared by the blessing and divination flows. The caller owns the product
 * list, the selection and the enabled state; this composable only reports taps through the
 * callbacks.
 */
@Composable
private fun QuotaPurchaseDesign(
    blessing: Boolean,
    products: List<StripeProduct>,
    selected: StripeProduct?,
    onSelect: (StripeProduct) -> Unit,
    onPurchase: () -> Unit,
    onBack: () -> Unit,
    onMembershipClick: () -> Unit,
    showMembershipPrompt: Boolean,
    enabled: Boolean,
) {
    // The blessing flag picks every resource used below, so each blessing resource needs a
    // matching divination one.
    val background = if (blessing) R.drawable.blessing_quota_purchase_background else R.drawable.divination_quota_purchase_background
    val illustration = if (blessing) R.drawable.blessing_quota_purchase_illustration else R.drawable.divination_quota_purchase_illustration
    val navigation = if (blessing) R.string.stripe_blessing_navigation else R.string.stripe_divination_navigation
    val title = if (blessing) R.string.stripe_blessing_title else R.string.stripe_divination_title
    val subtitle = if (blessing) R.string.stripe_blessing_subtitle else R.string.stripe_divination_subtitle
    val footer = if (blessing) R.string.stripe_blessing_footer else R.string.stripe_divination_footer
    val memberPrompt = if (blessing) R.string.stripe_blessing_member_prompt else R.string.stripe_divination_member_prompt
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0xFFF7F7F7)),
    ) {
        Image(
            painter = painterResource(background),
            contentDescription = null,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop,
        )
        // Insets go on the column, not the outer box, so the background image still runs under the
        // status and navigation bars.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .statusBarsPadding()
                .navigationBarsPadding(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            ZenoraTopBar(
                backContentDescription = stringResource(R.string.profile_settings_back),
                onBack = onBack,
                centerContentDescription = stringResource(navigation),
            )
            // The weight gives the scrolling content only the height left over, which keeps the
            // purchase button and footer below it on screen however long the content is.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f)
                    .verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                Text(
                    text = stringResource(title),
                    modifier = Modifier.padding(top = 46.dp).fillMaxWidth(),
                    color = ZenoraTextPrimary.copy(alpha = 0.82f),
                    fontSize = 28.sp,
                    fontWeight = FontWeight.SemiBold,
                    fontFamily = ZenoraSerif,
                    textAlign = TextAlign.Center,
                )
                Text(
                    text = stringResource(subtitle),
                    modifier = Modifier.padding(start = 32.dp, top = 8.dp, end = 32.dp).fillMaxWidth(),
                    color = ZenoraTextPrimary.copy(alpha = 0.46f),
                    fontSize = 14.sp,
                    fontFamily = ZenoraSerif,
                    textAlign = TextAlign.Center,
                )
                Image(
                    painter = painterResource(illustration),
                    contentDescription = null,
                    modifier = Modifier
                        .align(Alignment.CenterHorizontally)
                        .size(282.dp, 230.dp),
                    contentScale = ContentScale.Fit,
                )
                // The option with the largest quantity is marked as recommended.
                val maxQuantity = products.maxOfOrNull { it.quantity }
                // Every product gets an equal share of this one row, so adding products narrows
                // each card rather than wrapping onto a new line.
                Row(
                    modifier = Modifier
                        .padding(horizontal = 22.dp)
                        .fillMaxWidth()
                        .height(166.dp),
                    horizontalArrangement = Arrangement.spacedBy(11.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    // All cards share one row, so quantities tied for the maximum are all marked
                    // as recommended. An empty list gives a null maximum and no cards at all.
                    products.forEach { product ->
                        QuotaOptionCard(
                            product = product,
                            selected = product == selected,
                            recommended = product.quantity == maxQuantity,
                            onClick = { onSelect(product) },
                            modifier = Modifier.weight(1f),
                        )
                    }
                }
                // The membership prompt sits inside the scrolling area, so it scrolls with the
                // options and never covers the purchase button.
                if (showMembershipPrompt) {
                    Surface(
                        onClick = onMembershipClick,
                        modifier = Modifier
                            .padding(start = 38.dp, top = 16.dp, end = 38.dp, bottom = 8.dp)
                            .fillMaxWidth()
                            .height(50.dp),
                        shape = RoundedCornerShape(25.dp),
                        color = Color(0xEBF9F3E9),
                    ) {
                        Box(contentAlignment = Alignment.Center) {
                            Text(
                                text = stringResource(memberPrompt),
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(horizontal = 16.dp),
                                color = Color(0xFFA47D50),
                                fontSize = 15.sp,
                                fontFamily = ZenoraSerif,
                                textAlign = TextAlign.Center,
                                maxLines = 1,
                                overflow = TextOverflow.Ellipsis,
                            )
                        }
                    }
                }
            }
            // Price is null while nothing is selected. Whether the button can be tapped depends
            // only on enabled, not on the selection.
            PurchaseButton(
                label = stringResource(
                    if (blessing) R.string.stripe_blessing_button else R.string.stripe_divination_button
                ),
                price = selected?.formattedPrice(),
                enabled = enabled,
                onClick = onPurchase,
                modifier = Modifier.padding(start = 20.dp, top = 19.dp, end = 20.dp),
            )
            Text(
                text = stringResource(footer),
                modifier = Modifier
                    .padding(start = 28.dp, top = 12.dp, end = 28.dp, bottom = 8.dp)
                    .fillMaxWidth(),
                color = ZenoraTextPrimary.copy(alpha = 0.72f),
                fontSize = 12.sp,
                fontFamily = ZenoraSerif,
                textAlign = TextAlign.Center,
            )
        }
    }
}

/**
 * One selectable quota option showing quantity, price and an optional recommended badge. Its width
 * comes from the caller's modifier, and the height is fixed to match the row.
 */
@Composable
private fun QuotaOptionCard(
    product: StripeProduct,
    selected: Boolean,
    recommended: Boolean,
    onClick: () -> Unit,
    modifier: Modifier,
) {
    // A selected card gets a lighter fill and a thicker, brighter border so the selection shows
    // without a separate marker.
    Surface(
        onClick = onClick,
        modifier = modifier.height(166.dp),
        shape = RoundedCornerShape(18.dp),
        color = if (selected) Color(0xF22D202C) else Color(0xEF2A1F2A),
        border = BorderStroke(
            width = if (selected) 1.5.dp else 1.dp,
            color = if (selected) Color(0xFFFFC797) else Color(0x334E3C4C),
        ),
    ) {
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.Center,
        ) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 14.dp, vertical = 20.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // Bottom alignment keeps the small unit suffix on the same bottom line as the
                // larger number.
                Row(
                    verticalAlignment = Alignment.Bottom,
                    horizontalArrangement = Arrangement.spacedBy(2.dp),
                ) {
                    Text(
                        text = product.quantity.toString(),
                        color = Color(0xFFFFD891),
                        fontSize = if (product.quantity >= 1000) 30.sp else 34.sp,
                        fontWeight = FontWeight.Bold,
                        fontFamily = ZenoraSerif,
                        maxLines = 1,
                        softWrap = false,
                        overflow = TextOverflow.Ellipsis,
                    )
                    Text(
                        text = "次",
                        modifier = Modifier.padding(bottom = 2.dp),
                        color = Color(0xFFFFC969),
                        fontSize = 15.sp,
                        fontFamily = ZenoraSerif,
                        maxLines = 1,
                    )
                }
                Spacer(Modifier.height(18.dp))
                // A price too wide for the card is cut off at the edge rather than ellipsized.
                Text(
                    text = product.formattedPrice(),
                    color = ZenoraTextPrimary.copy(alpha = 0.9f),
                    fontSize = 17.sp,
                    fontWeight = FontWeight.SemiBold,
                    fontFamily = ZenoraSerif,
                    maxLines = 1,
                    overflow = TextOverflow.Clip,
                )
                Spacer(Modifier.height(18.dp))
                // The fixed 20dp slot is kept even without a badge, so recommended and plain cards
                // line up at the same height.
                Box(
                    modifier = Modifier
                        .height(20.dp)
                        .padding(horizontal = 7.dp),
                    contentAlignment = Alignment.Center,
                ) {
                    if (recommended) {
                        Surface(
                            shape = RoundedCornerShape(10.dp),
                            color = Color.Transparent,
                            border = BorderStroke(0.5.dp, Color(0xFFFFC461)),
                        ) {
                            Text(
                                text = "推荐",
                                modifier = Modifier.padding(horizontal = 7.dp, vertical = 3.dp),
                                color = Color(0xFFFFC461),
                                fontSize = 11.sp,
                                fontWeight = FontWeight.SemiBold,
                                fontFamily = ZenoraSerif,
                                maxLines = 1,
                            )
                        }
                    }
                }
            }
        }
    }
}
