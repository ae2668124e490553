/*
 * Draws a lazy-list item that shows the session's summary as a centered, two-line serif quote on a
 * translucent white rounded card, with a quote-mark image pinned to the top-left corner.
 */
package com.dalroza.zenora.feature.meditation

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalroza.zenora.R
import com.dalroza.zenora.ui.theme.zenoraSerif
import com.dalroza.zenora.ui.theme.zenoraTextPrimary

@Composable
internal fun LazyItemScope.QuoteItem(session: MeditationArrangedSession) {
    // The 16 dp clip comes before the background, so the 60 percent white fill takes the rounded
    // shape; the card is a fixed 99 dp tall.
    Box(
        modifier = Modifier
            .padding(top = 30.dp)
            .fillMaxWidth()
            .height(99.dp)
            .clip(RoundedCornerShape(16.dp))
            .background(Color.White.copy(alpha = 0.6f)),
        contentAlignment = Alignment.Center
    ) {
        // Aligned to TopStart inside the Box, so it overlays the text rather than pushing it
        // aside; it is decorative, hence no content description.
        Image(
            painter = androidx.compose.ui.res.painterResource(R.drawable.meditation_completion_quote),
            contentDescription = null,
            modifier = Modifier
                .align(Alignment.TopStart)
                .padding(start = 13.dp, top = 11.dp)
                .size(21.dp, 17.dp)
        )
        // A null summary shows as empty text, and the 39 dp start padding keeps the text clear of
        // the quote image, which ends at 13 + 21 = 34 dp.
        Text(
            text = session.summary ?: "",
            modifier = Modifier.padding(start = 39.dp, end = 28.dp),
            color = zenoraTextPrimary,
            fontSize = 16.sp,
            fontWeight = FontWeight.SemiBold,
            fontFamily = zenoraSerif,
            textAlign = TextAlign.Center,
            maxLines = 2
        )

    }
}
