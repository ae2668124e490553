package com.dalroza.zenora.feature.payment

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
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
 * Stateless purchase screen for blessing quota packs. The caller owns product loading, the
 * selected item and the enabled state, and gets back select, purchase, back and membership events.
 */
@Composable
private fun BlessingQuotaPurchaseDesign(
    products: List<StripeProduct>,
    selected: StripeProduct?,
    onSelect: (StripeProduct) -> Unit,
    onPurchase: () -> Unit,
    onBack: () -> Unit,
    onMembershipClick: () -> Unit,
    showMembershipPrompt: Boolean,
    enabled: Boolean,
    premiumBlessingCount: Int?,
) {
    // At most three options, smallest quantity first; the largest one is highlighted.
    val displayProducts = products.sortedBy { it.quantity }.take(3)
    // Null when there are no products, and then no card is highlighted. Every shown product tied
    // at the largest quantity is highlighted. With quantities 100, 10, 60 and 30, the cards show
    // 10, 30 and 60, and 60 is highlighted.
    val bestQuantity = displayProducts.maxOfOrNull { it.quantity }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0xFFF0F0F0)),
    ) {
        // Drawn before the Column so it sits behind the content. It is not inset, so it also fills
        // the area under the system bars.
        Image(
            painter = painterResource(R.drawable.blessing_quota_purchase_background),
            contentDescription = null,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop,
        )
        Column(
            modifier = Modifier
                .fillMaxSize()
                .statusBarsPadding()
                .navigationBarsPadding(),
        ) {
            ZenoraTopBar(
                stringResource(R.string.profile_settings_back),
                onBack,
                Modifier,
                stringResource(R.string.stripe_blessing_navigation),
            )
            Text(
                text = stringResource(R.string.stripe_blessing_title),
                modifier = Modifier
                    .padding(top = 46.dp)
                    .fillMaxWidth(),
                color = ZenoraTextPrimary.copy(alpha = 0.82f),
                fontSize = 28.sp,
                fontWeight = FontWeight.SemiBold,
                fontFamily = ZenoraSerif,
                textAlign = TextAlign.Center,
            )
            Text(
                text = stringResource(R.string.stripe_blessing_subtitle),
                modifier = Modifier
                    .padding(start = 32.dp, top = 8.dp, end = 32.dp)
                    .fillMaxWidth(),
                color = ZenoraTextPrimary.copy(alpha = 0.46f),
                fontSize = 14.sp,
                fontFamily = ZenoraSerif,
                textAlign = TextAlign.Center,
            )
            // The weight gives this box all the height left over, which keeps the prompt, button
            // and footer pinned to the bottom of the screen.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f),
            ) {
                Image(
                    painter = painterResource(R.drawable.blessing_quota_purchase_illustration),
                    contentDescription = null,
                    modifier = Modifier
                        .align(Alignment.TopCenter)
                        .size(282.dp, 276.dp),
                    contentScale = ContentScale.Fit,
                )
                Row(
                    modifier = Modifier
                        .align(Alignment.BottomCenter)
                        .padding(start = 20.dp, end = 20.dp, bottom = 28.dp)
                        .fillMaxWidth()
                        .height(168.dp),
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                ) {
                    // A selected product that is not one of the three shown marks no card, but its
                    // price still goes to the purchase button below.
                    displayProducts.forEach { product ->
                        BlessingQuotaOptionCard(
                            product,
                            product == selected,
                            product.quantity == bestQuantity,
                            { onSelect(product) },
                            Modifier.weight(1f),
                        )
                    }
                }
            }
            // Adds 50dp to the bottom block only while the prompt is shown, so the option area
            // above shrinks by that height.
            if (showMembershipPrompt) {
                Surface(
                    onClick = onMembershipClick,
                    modifier = Modifier
                        .padding(horizontal = 20.dp)
                        .fillMaxWidth()
                        .height(50.dp),
                    shape = RoundedCornerShape(25.dp),
                    color = Color(0xEBF9F3E9),
                ) {
                    Box(contentAlignment = Alignment.Center) {
                        // Without a count, a fallback text with no number is shown instead of the
                        // formatted prompt.
                        val text = if (premiumBlessingCount != null) {
                            stringResource(R.string.stripe_blessing_member_prompt, premiumBlessingCount)
                        } else {
                            stringResource(R.string.stripe_blessing_member_prompt_fallback)
                        }
                        // The 34dp side padding keeps ellipsized text clear of the chevron, which
                        // takes 16dp of end padding plus its own 16dp width, 32dp in all.
                        Text(
                            text = text,
                            modifier = Modifier.padding(horizontal = 34.dp),
                            color = Color(0xFFA47D50),
                            fontSize = 16.sp,
                            fontWeight = FontWeight.SemiBold,
                            fontFamily = ZenoraSerif,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1,
                        )
                        Image(
                            painter = painterResource(R.drawable.profile_chevron_tiny),
                            contentDescription = null,
                            modifier = Modifier
                                .align(Alignment.CenterEnd)
                                .padding(end = 16.dp)
                                .size(16.dp),
                            colorFilter = ColorFilter.tint(Color(0xFFA47D50).copy(alpha = 0.72f)),
                        )
                    }
                }
            }
            // The price is null when nothing is selected.
            PurchaseButton(
                stringResource(R.string.stripe_blessing_button),
                selected?.formattedPrice(),
                enabled,
                onPurchase,
                Modifier.padding(start = 20.dp, top = 19.dp, end = 20.dp),
            )
            Text(
                text = stringResource(R.string.stripe_blessing_footer),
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
