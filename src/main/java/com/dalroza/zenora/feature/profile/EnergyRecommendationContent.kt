/*
 * Lays out an energy recommendation block: a one-line title with a rounded badge at its end, then
 * a body text of at most two lines below. When isEnglish is false, every font size, the body line
 * height and the badge's horizontal padding take larger values.
 */
package com.dalroza.zenora.feature.profile

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalroza.zenora.R
import com.dalroza.zenora.ui.theme.zenoraSerif

@Composable
fun EnergyRecommendationContent(isEnglish: Boolean) {
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // weight(1f) gives the title whatever width the badge leaves, so a long title is cut
            // at one line instead of pushing the badge off the row.
            Text(
                text = stringResource(R.string.profile_energy_recommendation_title),
                modifier = Modifier.weight(1f),
                color = Color.White.copy(alpha = 0.8f),
                fontSize = if (isEnglish) 15.sp else 18.sp,
                fontWeight = FontWeight.SemiBold,
                fontFamily = zenoraSerif,
                maxLines = 1,
            )
            // Modifier order matters: the first padding is an 8dp gap outside the pill, clip
            // rounds the area that background then fills, and the last padding is inside the fill,
            // so the pill spans the text plus 8dp (English) or 12dp per side.
            Text(
                text = stringResource(R.string.profile_energy_recommendation_badge),
                modifier = Modifier
                    .padding(start = 8.dp)
                    .clip(RoundedCornerShape(8.dp))
                    .background(Color(0x38343030))
                    .padding(
                        horizontal = if (isEnglish) 8.dp else 12.dp,
                        vertical = 2.dp,
                    ),
                color = Color.White,
                fontSize = if (isEnglish) 12.sp else 14.sp,
                fontWeight = FontWeight.SemiBold,
                fontFamily = zenoraSerif,
                maxLines = 1,
            )
        }
        // The line height stays in step with the font size, 19sp for 14sp text or 22sp for 16sp,
        // and maxLines = 2 caps the body height.
        Text(
            text = stringResource(R.string.profile_energy_recommendation_body),
            modifier = Modifier.padding(top = 14.dp),
            color = Color.White,
            fontSize = if (isEnglish) 14.sp else 16.sp,
            fontWeight = FontWeight.SemiBold,
            fontFamily = zenoraSerif,
            lineHeight = if (isEnglish) 19.sp else 22.sp,
            maxLines = 2,
        )
    }
}
