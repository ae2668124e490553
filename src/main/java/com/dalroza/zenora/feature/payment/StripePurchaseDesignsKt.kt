package com.dalroza.zenora.feature.payment

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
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
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalroza.zenora.R
import com.dalroza.zenora.core.payment.StripeProduct
import com.dalroza.zenora.core.payment.formattedPrice
import com.dalroza.zenora.ui.theme.ZenoraSerif
import com.dalroza.zenora.ui.theme.ZenoraTextPrimary

/*
 * Selectable quota option card: a surface holding the optional recommended badge,
 * the product title, its description and its formatted price.
 */
@Composable
private fun QuotaOptionCard(
    product: StripeProduct,
    selected: Boolean,
    recommended: Boolean,
    onClick: () -> Unit,
    modifier: Modifier,
) {
    val shape = RoundedCornerShape(16.dp)

    val containerColor = Color.White.copy(alpha = 0.76f)

    // The selected card gets a thicker, accent-coloured border.
    val stroke = BorderStroke(
        (if (selected) 1.5 else 0.5).dp,
        if (selected) Color(0xFFA47D50) else Color.Black.copy(alpha = 0.12f),
    )

    // The whole card is the click target. Selection is shown only through the border.
    Surface(
        onClick = onClick,
        modifier = modifier,
        shape = shape,
        color = containerColor,
        border = stroke,
    ) {
        // Filling the surface lets the description's weight work. The card's actual size comes
        // from the caller's modifier.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(10.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            if (recommended) {
                Text(
                    text = stringResource(R.string.stripe_recommended),
                    color = Color(0xFFA47D50),
                    fontSize = 10.sp,
                    maxLines = 1,
                )
            }

            // Without the badge the gap grows from 6dp to 20dp, roughly the badge line plus its
            // gap, so titles line up across cards whether or not one is recommended.
            Text(
                text = productTitle(product),
                modifier = Modifier.padding(top = if (recommended) 6.dp else 20.dp),
                color = ZenoraTextPrimary,
                fontSize = 15.sp,
                fontWeight = FontWeight.SemiBold,
                fontFamily = ZenoraSerif,
                textAlign = TextAlign.Center,
                overflow = TextOverflow.Ellipsis,
                maxLines = 2,
            )

            // The weight makes the description take whatever height is left in the filled column,
            // so the price always sits at the card's bottom edge. Text beyond three lines is
            // ellipsised.
            Text(
                text = productDescription(product),
                modifier = Modifier
                    .padding(top = 8.dp)
                    .weight(1f),
                color = ZenoraTextPrimary.copy(alpha = 0.52f),
                fontSize = 11.sp,
                textAlign = TextAlign.Center,
                overflow = TextOverflow.Ellipsis,
                maxLines = 3,
            )

            // The price has no line limit, so it never gets cut off.
            Text(
                text = formattedPrice(product),
                color = ZenoraTextPrimary,
                fontSize = 14.sp,
                fontWeight = FontWeight.SemiBold,
                fontFamily = ZenoraSerif,
            )
        }
    }
}
