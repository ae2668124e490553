package com.dalroza.zenora.feature.payment

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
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
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalroza.zenora.R
import com.dalroza.zenora.core.designsystem.ZenoraTopBar
import com.dalroza.zenora.core.payment.StripeProduct
import com.dalroza.zenora.core.payment.formattedPrice
import com.dalroza.zenora.feature.divination.DivinationHexagramHeader
import com.dalroza.zenora.feature.divination.DivinationInterpretationInput
import com.dalroza.zenora.ui.theme.ZenoraSerif

// The deep-reading purchase screen: a full-size backdrop with a top bar,
// the optional hexagram header, a membership prompt card, and the purchase button.
@Composable
private fun DeepReadingPurchaseDesign(
    products: List<StripeProduct>,
    selected: StripeProduct?,
    onPurchase: () -> Unit,
    onBack: () -> Unit,
    onMembershipClick: () -> Unit,
    showMembershipPrompt: Boolean,
    premiumDeepReadingCount: Int?,
    input: DivinationInterpretationInput?,
) {
    // With no explicit selection the first product is shown; an empty list leaves this null, which
    // hides the price and disables the button.
    val uiProduct = selected ?: products.firstOrNull()
    Box(modifier = Modifier.fillMaxSize().background(Color(0xFFF7F7F7))) {
        Image(
            painter = painterResource(R.drawable.divination_deep_reading_quota_purchase_background),
            contentDescription = null,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop,
        )

        // System-bar padding is applied here rather than on the outer Box, so the backdrop runs
        // under the status and navigation bars while the content stays clear of them.
        Column(modifier = Modifier.fillMaxSize().statusBarsPadding().navigationBarsPadding()) {
            ZenoraTopBar(
                stringResource(R.string.profile_settings_back),
                onBack,
                title = stringResource(R.string.stripe_deep_navigation),
            )
            if (input != null) {
                DivinationHexagramHeader(
                    input = input,
                    modifier = Modifier
                        .padding(start = 20.dp, top = 20.dp, end = 20.dp)
                        .fillMaxWidth()
                        .height(220.dp),
                )
            } else {
                // Placeholder height 240dp matches the header's 20dp top padding plus its 220dp
                // height, so the description card starts at the same place whether or not a
                // hexagram is shown.
                Box(modifier = Modifier.fillMaxWidth().height(240.dp))
            }

            // weight(1f) gives the card whatever height is left in the column, which keeps the
            // membership prompt and purchase button at the bottom of the screen.
            Surface(
                modifier = Modifier
                    .padding(start = 20.dp, top = 32.dp, end = 20.dp, bottom = 20.dp)
                    .fillMaxWidth()
                    .weight(1f),
                shape = RoundedCornerShape(16.dp),
                color = Color.White.copy(alpha = 0.68f),
                border = BorderStroke(1.dp, Color.White.copy(alpha = 0.90f)),
            ) {
                // Scrolling sits inside the weighted card, so a long description scrolls within it
                // instead of pushing the purchase button off screen.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .verticalScroll(rememberScrollState())
                        .padding(horizontal = 22.dp, vertical = 26.dp),
                ) {
                    Text(
                        text = stringResource(R.string.stripe_deep_description),
                        color = Color(0xFF17213C),
                        fontSize = 18.sp,
                        lineHeight = 31.2.sp,
                        fontFamily = ZenoraSerif,
                    )
                }
            }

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
                        // The 34dp horizontal padding leaves room for the chevron, which takes
                        // 32dp at the end (16dp padding plus 16dp icon); longer text is cut to one
                        // line with an ellipsis.
                        Text(
                            text = if (premiumDeepReadingCount != null) {
                                stringResource(R.string.stripe_deep_member_prompt, premiumDeepReadingCount)
                            } else {
                                stringResource(R.string.stripe_deep_member_prompt_fallback)
                            },
                            modifier = Modifier.padding(horizontal = 34.dp),
                            color = Color(0xFFA47D50),
                            fontSize = 16.sp,
                            fontWeight = FontWeight.SemiBold,
                            fontFamily = ZenoraSerif,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                        )
                        Image(
                            painter = painterResource(R.drawable.profile_chevron_tiny),
                            contentDescription = null,
                            modifier = Modifier.align(Alignment.CenterEnd).padding(end = 16.dp).size(16.dp),
                            colorFilter = ColorFilter.tint(Color(0xFFA47D50).copy(alpha = 0.72f)),
                        )
                    }
                }
            }

            PurchaseButton(
                text = stringResource(R.string.stripe_deep_button),
                priceText = uiProduct?.let { formattedPrice(it) },
                enabled = uiProduct != null,
                onClick = onPurchase,
                modifier = Modifier.padding(start = 20.dp, top = 18.dp, end = 20.dp, bottom = 20.dp),
            )
        }
    }
}
