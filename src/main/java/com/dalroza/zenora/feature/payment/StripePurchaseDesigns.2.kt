package com.dalroza.zenora.feature.payment

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalroza.zenora.R
import com.dalroza.zenora.core.payment.StripeProduct
import com.dalroza.zenora.core.payment.formattedPrice
import com.dalroza.zenora.ui.theme.ZenoraSerif
import com.dalroza.zenora.ui.theme.ZenoraTextPrimary

@Composable
internal fun FulfillmentOption(
    product: StripeProduct,
    selected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier,
) {
    // The height is fixed at 99dp because the title is pinned to the top corner and the count and
    // price to the bottom corners of the Box. Changing it moves the two rows apart or together.
    Surface(
        onClick = onClick,
        modifier = modifier.height(99.dp),
        shape = RoundedCornerShape(16.dp),
        color = Color.White.copy(alpha = 0.5f),
        border = BorderStroke(1.dp, ZenoraTextPrimary.copy(alpha = if (selected) 0.8f else 0.2f)),
    ) {
        Box(Modifier.fillMaxSize()) {
            Text(
                fulfillmentOptionTitle(product.quantity),
                modifier = Modifier.align(Alignment.TopStart)
                    .padding(start = 16.dp, top = 23.dp, end = 42.dp),
                color = ZenoraTextPrimary.copy(alpha = 0.8f),
                fontSize = 18.sp,
                fontWeight = FontWeight.SemiBold,
                fontFamily = ZenoraSerif,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
            )
            Image(
                painterResource(
                    if (selected) R.drawable.onboarding_membership_radio_selected
                    else R.drawable.onboarding_membership_radio_unselected,
                ),
                contentDescription = null,
                modifier = Modifier.align(Alignment.TopEnd).padding(top = 8.dp, end = 8.dp).size(16.dp),
            )
            Text(
                fulfillmentOptionCount(product.quantity),
                modifier = Modifier.align(Alignment.BottomStart).padding(start = 16.dp, bottom = 18.dp),
                color = ZenoraTextPrimary.copy(alpha = 0.64f),
                fontSize = 14.sp,
                fontFamily = ZenoraSerif,
                maxLines = 1,
            )
            Text(
                product.formattedPrice(),
                modifier = Modifier.align(Alignment.BottomEnd).padding(end = 16.dp, bottom = 15.dp),
                color = ZenoraTextPrimary.copy(alpha = 0.8f),
                fontSize = 20.sp,
                fontWeight = FontWeight.SemiBold,
                fontFamily = ZenoraSerif,
                maxLines = 1,
            )
        }
    }
}

@Composable
private fun fulfillmentOptionTitle(quantity: Int): String = when (quantity) {
    1 -> stringResource(R.string.stripe_fulfillment_option_one_title)
    3 -> stringResource(R.string.stripe_fulfillment_option_three_title)
    6 -> stringResource(R.string.stripe_fulfillment_option_six_title)
    9 -> stringResource(R.string.stripe_fulfillment_option_nine_title)
    else -> stringResource(R.string.stripe_product_fulfillment, quantity)
}

@Composable
private fun fulfillmentOptionCount(quantity: Int): String =
    if (quantity == 1) stringResource(R.string.stripe_fulfillment_option_one_count, quantity)
    else stringResource(R.string.stripe_fulfillment_option_many_count, quantity)
