package com.dalroza.zenora.feature.payment

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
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
import com.dalroza.zenora.core.payment.formattedPrice
import com.dalroza.zenora.ui.theme.ZenoraSerif
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextOverflow
import com.dalroza.zenora.ui.theme.ZenoraTextPrimary

// The membership purchase button: a surface with a plan title and a price line beneath it.
@Composable
internal fun MembershipPurchaseButton(
    product: StripeProduct?,
    enabled: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // A null product or plan compares as not equal, so anything but a case-insensitive "YEARLY"
    // gets the monthly title and price format.
    val yearly = product?.plan.equals("YEARLY", ignoreCase = true)
    val title = stringResource(
        if (yearly) R.string.onboarding_membership_subscribe_yearly else R.string.onboarding_membership_subscribe_monthly
    )
    // Without a product the price line is an empty string, but its Text is still laid out below
    // the title.
    val price = product?.let {
        stringResource(
            if (yearly) R.string.onboarding_membership_yearly_price_format else R.string.onboarding_membership_monthly_price_format,
            it.formattedPrice()
        )
    }.orEmpty()

    // The 41.dp corner radius is half the 82.dp height, which gives the button fully round ends.
    // When disabled, only the background fades to 0.42 alpha; the text stays fully white.
    Surface(
        onClick = onClick,
        modifier = modifier.fillMaxWidth().height(82.dp),
        enabled = enabled,
        shape = RoundedCornerShape(41.dp),
        color = Color(0xFF313131).copy(alpha = if (enabled) 1f else 0.42f),
        tonalElevation = 0.dp,
        shadowElevation = 0.dp
    ) {
        Column(
            modifier = Modifier.fillMaxSize(),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Center
        ) {
            Text(
                text = title,
                color = Color.White,
                fontSize = 17.sp,
                fontWeight = FontWeight.SemiBold,
                fontFamily = ZenoraSerif,
                maxLines = 1
            )
            Text(
                text = price,
                modifier = Modifier.padding(top = 4.dp),
                color = Color.White,
                fontSize = 17.sp,
                fontFamily = ZenoraSerif,
                maxLines = 1
            )
        }
    }
}

/**
 * One selectable price row; the caller decides what a tap does and which row is selected.
 */
@Composable
internal fun MembershipPriceOption(product: StripeProduct, selected: Boolean, onClick: () -> Unit) {
    val shape = RoundedCornerShape(16.dp)
    // Order matters: top padding sits outside the clip as spacing, clip comes before background,
    // border and click so all three follow the rounded corners, and horizontal padding comes last
    // so the whole row stays tappable while the content is inset.
    val modifier = Modifier
        .padding(top = 8.dp)
        .fillMaxWidth()
        .height(58.dp)
        .clip(shape)
        .then(
            if (selected) {
                Modifier
                    .background(Color(0xFFF0F0F0))
                    .border(2.dp, ZenoraTextPrimary.copy(alpha = 0.80f), shape)
            } else {
                // Unselected rows add no fill or border, only the same size and shape.
                Modifier
            }
        )
        .clickable(onClick = onClick)
        .padding(horizontal = 16.dp)

    Row(modifier, verticalAlignment = Alignment.CenterVertically) {
        Image(
            painter = painterResource(
                if (selected) R.drawable.onboarding_membership_radio_selected
                else R.drawable.onboarding_membership_radio_unselected
            ),
            contentDescription = null,
            modifier = Modifier.size(16.dp)
        )
        // Any plan other than "YEARLY" in any letter case, including an empty one, gets the
        // monthly format.
        Text(
            text = stringResource(
                if (product.plan.equals("YEARLY", ignoreCase = true)) {
                    R.string.onboarding_membership_yearly_price_format
                } else {
                    R.string.onboarding_membership_monthly_price_format
                },
                product.formattedPrice()
            ),
            modifier = Modifier.padding(start = 12.dp),
            color = ZenoraTextPrimary.copy(alpha = 0.72f),
            fontSize = 16.sp,
            fontFamily = ZenoraSerif,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis
        )
    }
}
