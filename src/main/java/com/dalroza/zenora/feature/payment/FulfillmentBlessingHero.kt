/*
 * Holds the two text blocks of the fulfillment page. The hero is a fixed-height box with the title
 * at its top. The message is the centred subtitle meant to follow it.
 */
package com.dalroza.zenora.feature.payment

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalroza.zenora.R
import com.dalroza.zenora.ui.theme.ZenoraSerif
import com.dalroza.zenora.ui.theme.ZenoraTextPrimary

/**
 * The title of the fulfillment page. Its height keeps the blessing illustration of the page's
 * background clear of the message and the products below.
 */
@Composable
internal fun FulfillmentBlessingHero() {
    // The fixed 380dp keeps the same gap whatever the title's length, since the text sits at the
    // top and the rest of the box stays empty.
    Box(modifier = Modifier.fillMaxWidth().height(380.dp), contentAlignment = Alignment.TopCenter) {
        Text(
            text = stringResource(R.string.stripe_fulfillment_title),
            modifier = Modifier.padding(start = 20.dp, top = 24.dp, end = 20.dp),
            color = ZenoraTextPrimary.copy(alpha = 0.82f),
            fontSize = 28.sp,
            fontWeight = FontWeight.SemiBold,
            fontFamily = ZenoraSerif,
            textAlign = TextAlign.Center,
        )
    }
}

/**
 * The centred, dimmed subtitle of the fulfillment page, filling the width inside 32dp side
 * margins, with 24dp below it before the products.
 */
@Composable
internal fun FulfillmentMessage() {
    Text(
        text = stringResource(R.string.stripe_fulfillment_subtitle),
        modifier = Modifier.padding(start = 32.dp, end = 32.dp, bottom = 24.dp).fillMaxWidth(),
        color = ZenoraTextPrimary.copy(alpha = 0.64f),
        fontSize = 14.sp,
        lineHeight = 22.sp,
        fontFamily = ZenoraSerif,
        textAlign = TextAlign.Center,
    )
}
