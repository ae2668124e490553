package com.dalroza.zenora.feature.payment

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalroza.zenora.R
import com.dalroza.zenora.core.payment.StripeProduct
import com.dalroza.zenora.ui.theme.ZenoraSerif

@Composable
private fun PurchaseButton(
    title: String,
    price: String?,
    enabled: Boolean,
    onClick: () -> Unit,
    modifier: Modifier,
) {
    // When disabled, the background dims to 35% alpha and the Surface ignores clicks.
    Surface(
        onClick = onClick,
        enabled = enabled,
        shape = RoundedCornerShape(24.dp),
        color = Color.Black.copy(alpha = if (enabled) 0.80f else 0.35f),
        modifier = modifier
            .fillMaxWidth()
            .height(48.dp),
    ) {
        Box(contentAlignment = Alignment.Center) {
            // A null price shows the title alone; otherwise it reads like "Title · 9.99".
            Text(
                text = if (price != null) "$title · $price" else title,
                color = Color.White,
                fontSize = 17.sp,
                fontWeight = FontWeight.Medium,
                fontFamily = ZenoraSerif,
            )
        }
    }
}

/**
 * benefitType must match these uppercase strings exactly. Any other value falls back to the
 * product's own name, and DIVINATION_DEEP ignores quantity.
 */
@Composable
private fun productTitle(product: StripeProduct): String = when (product.benefitType) {
    "DIVINATION" -> stringResource(R.string.stripe_product_divination, product.quantity)
    "DIVINATION_DEEP" -> stringResource(R.string.stripe_product_divination_deep)
    "FULFILLMENT" -> stringResource(R.string.stripe_product_fulfillment, product.quantity)
    "BLESSING" -> stringResource(R.string.stripe_product_blessing, product.quantity)
    else -> product.name
}

/**
 * Only BLESSING and DIVINATION get quantity-aware text, singular when quantity is exactly 1. Every
 * other type, including DIVINATION_DEEP and unknown ones, shows the one-time interval label.
 */
@Composable
private fun productDescription(product: StripeProduct): String = when (product.benefitType) {
    "BLESSING" -> stringResource(
        if (product.quantity == 1) R.string.stripe_blessing_option_one_description else R.string.stripe_blessing_option_many_description,
    )
    "DIVINATION" -> stringResource(
        if (product.quantity == 1) R.string.stripe_divination_option_one_description else R.string.stripe_divination_option_many_description,
    )
    else -> stringResource(R.string.stripe_interval_one_time)
}
