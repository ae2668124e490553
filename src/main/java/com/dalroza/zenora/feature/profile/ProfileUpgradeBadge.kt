/*
 * Draws a full-width, pill-shaped dark button labelled with a localized string, and calls the
 * supplied upgrade callback when any part of it is tapped. It keeps no state of its own, so the
 * caller decides what an upgrade does.
 */
package com.dalroza.zenora.feature.profile

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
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
import com.dalroza.zenora.ui.theme.zenoraSerif

@Composable
fun LazyItemScope.ProfileMembershipUpgradeBadge(
    onUpgrade: () -> Unit,
) {
    // Padding comes before background and clickable, so the margin stays outside both the drawn
    // shape and the touch area. The 24dp corner radius is half the 48dp height, which gives fully
    // rounded ends.
    Box(
        modifier = Modifier
            .padding(start = 20.dp, top = 24.dp, end = 20.dp)
            .fillMaxWidth()
            .height(48.dp)
            .background(Color.Black.copy(alpha = 0.8f), RoundedCornerShape(24.dp))
            .clickable(onClick = onUpgrade),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            stringResource(R.string.profile_non_member_badge),
            color = Color.White,
            fontSize = 17.sp,
            fontWeight = FontWeight.SemiBold,
            fontFamily = zenoraSerif,
        )
    }
}
