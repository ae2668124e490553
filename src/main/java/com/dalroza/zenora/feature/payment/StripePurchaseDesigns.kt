package com.dalroza.zenora.feature.payment

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.dalroza.zenora.R
import com.dalroza.zenora.core.designsystem.ZenoraTopBar
import com.dalroza.zenora.core.payment.StripeProduct
import com.dalroza.zenora.core.payment.formattedPrice
import com.dalroza.zenora.ui.theme.ZenoraSerif
import com.dalroza.zenora.ui.theme.ZenoraTextPrimary

/**
 * Purchase screen with a hero, a message, up to four products, and a fixed purchase button.
 */
@Composable
private fun FulfillmentPurchaseDesign(
    products: List<StripeProduct>,
    selectedProduct: StripeProduct?,
    onSelectProduct: (StripeProduct) -> Unit,
    onPurchase: () -> Unit,
    onBack: () -> Unit,
    isPurchaseEnabled: Boolean,
) {
    // Only the four smallest quantities are offered
    val fourProducts = products.sortedBy { it.quantity }.take(4)
    // The background comes before the inset padding, so the grey fills behind the system bars
    // while children are kept inside them.
    Box(
        modifier =
            Modifier
                .fillMaxSize()
                .background(Color(0xFFF0F0F0))
                .statusBarsPadding()
                .navigationBarsPadding(),
        contentAlignment = Alignment.TopStart,
    ) {
        // Drawn before the Column, so it sits behind all content and does not scroll with the
        // list. contentDescription is null because it is decorative.
        Image(
            painter = painterResource(R.drawable.blessing_fulfillment_background),
            contentDescription = null,
            modifier =
                Modifier
                    .align(Alignment.TopCenter)
                    .offset(y = 160.dp)
                    .fillMaxWidth()
                    .height(331.dp),
            alignment = Alignment.TopCenter,
            contentScale = ContentScale.FillWidth,
        )
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            ZenoraTopBar(
                backDescription = stringResource(R.string.profile_settings_back),
                onBack = onBack,
                navigationLabel = stringResource(R.string.stripe_fulfillment_navigation),
                navigationLabelColor = ZenoraTextPrimary.copy(alpha = 0.80f),
            )
            // weight(1f) gives the list only the height left after the top bar and bottom column,
            // so the button and footer stay pinned at the bottom while the list scrolls.
            LazyColumn(
                modifier = Modifier.fillMaxWidth().weight(1f),
                contentPadding = PaddingValues(bottom = 16.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                item { FulfillmentBlessingHero() }
                item { FulfillmentMessage() }
                // selectedProduct is passed as given and is not checked against the four shown.
                // With fewer than four products, all of them are listed.
                item { FulfillmentProductList(fourProducts, selectedProduct, onSelectProduct) }
            }
            Column(
                modifier = Modifier.fillMaxWidth().padding(bottom = 22.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // price is null when nothing is selected. Enabled state comes only from
                // isPurchaseEnabled, not from whether a product is selected.
                PurchaseButton(
                    label = stringResource(R.string.stripe_fulfillment_button),
                    price = selectedProduct?.formattedPrice(),
                    enabled = isPurchaseEnabled,
                    onClick = onPurchase,
                    modifier = Modifier.padding(horizontal = 20.dp),
                )
                Text(
                    text = stringResource(R.string.stripe_fulfillment_footer),
                    modifier =
                        Modifier
                            .padding(start = 20.dp, top = 14.dp, end = 20.dp)
                            .fillMaxWidth(),
                    color = ZenoraTextPrimary.copy(alpha = 0.80f),
                    fontSize = 12.sp,
                    fontFamily = ZenoraSerif,
                    textAlign = TextAlign.Center,
                )
            }
        }
    }
}
