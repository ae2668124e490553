package com.dalroza.zenora.feature.payment

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.painterResource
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

// One selectable quota option: title, description, price and a radio image.
@Composable
private fun BlessingQuotaOptionCard(
    product: StripeProduct,
    selected: Boolean,
    recommended: Boolean,
    onClick: () -> Unit,
    modifier: Modifier
) {
    // Only the first configured locale is checked. English titles get the smaller 15.sp and every
    // other language gets 18.sp.
    val isEnglish = LocalConfiguration.current.locales[0].language == "en"
    val shape = RoundedCornerShape(16.dp)
    // The selected card gets a 0.80 alpha border and the others 0.18, the only outline difference
    // between states.
    val borderColor = ZenoraTextPrimary.copy(alpha = if (selected) 0.80f else 0.18f)
    val containerColor = Color.White.copy(alpha = 0.68f)
    Surface(
        onClick = onClick,
        modifier = modifier,
        shape = shape,
        color = containerColor,
        border = BorderStroke(1.dp, borderColor)
    ) {
        // The Box layers the badge under the Column without shifting its content.
        Box(modifier = Modifier.fillMaxSize()) {
            if (recommended) {
                // Corner badge marking the recommended option.
                Surface(
                    modifier = Modifier
                        .align(Alignment.TopStart)
                        .width(72.dp)
                        .height(21.dp),
                    shape = RoundedCornerShape(topStart = 15.dp, bottomEnd = 15.dp),
                    color = Color(0xff313131),
                    content = {}
                )
            }
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(horizontal = 6.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                val optionTitle = blessingOptionTitle(product.quantity)
                // The 34.dp top padding keeps the title clear of the 21.dp recommended badge, so
                // both card types place their titles at the same height.
                Text(
                    text = optionTitle,
                    modifier = Modifier.padding(top = 34.dp),
                    color = ZenoraTextPrimary.copy(alpha = 0.82f),
                    fontSize = if (isEnglish) 15.sp else 18.sp,
                    fontWeight = FontWeight.SemiBold,
                    fontFamily = ZenoraSerif,
                    textAlign = TextAlign.Center,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
                val optionDescription = blessingOptionDescription(product.quantity, recommended)
                // The fixed 34.dp height equals two 17.sp lines at font scale 1.0 (2 × 17 = 34),
                // so one-line and two-line descriptions take the same space. At larger font scales
                // the text is clipped or ellipsized rather than growing the card.
                Text(
                    text = optionDescription,
                    modifier = Modifier
                        .padding(top = 4.dp)
                        .height(34.dp),
                    color = ZenoraTextPrimary.copy(alpha = 0.50f),
                    fontSize = 12.sp,
                    fontFamily = ZenoraSerif,
                    textAlign = TextAlign.Center,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                    lineHeight = 17.sp
                )
                // This weighted spacer takes all leftover height, so price and radio sit at the
                // bottom and line up across cards whatever the text above. It only works if the
                // caller's modifier gives the card a bounded height.
                Box(modifier = Modifier.weight(1f))
                val priceText = product.formattedPrice()
                Text(
                    text = priceText,
                    color = ZenoraTextPrimary.copy(alpha = 0.82f),
                    fontSize = 20.sp,
                    fontFamily = ZenoraSerif,
                    maxLines = 1
                )
                Image(
                    painter = painterResource(
                        if (selected) {
                            R.drawable.onboarding_membership_radio_selected
                        } else {
                            R.drawable.onboarding_membership_radio_unselected
                        }
                    ),
                    contentDescription = null,
                    modifier = Modifier
                        .padding(top = 7.dp, bottom = 17.dp)
                        .size(16.dp)
                )
            }
        }
    }
}
