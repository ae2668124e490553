/*
 * Renders a full-width dark rounded button with the localized "again" label, for use as a lazy
 * list item, and runs the onAgain callback when tapped. Nothing is kept between compositions; the
 * callback is captured once at construction.
 */
package com.dalroza.zenora.feature.meditation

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
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.dalroza.zenora.R
import com.dalroza.zenora.ui.theme.zenoraSerif

internal class AgainButtonItem(
    private val onAgain: () -> Unit
) {
    @Composable
    fun invoke(item: LazyItemScope) {
        // Padding comes first so the 34dp top gap sits outside the tap target, and clip comes
        // before background and clickable so the fill and the ripple follow the shape. A 24dp
        // radius on a 48dp height turns the ends into full semicircles.
        Box(
            modifier = Modifier
                .padding(top = 34.dp)
                .fillMaxWidth()
                .height(48.dp)
                .clip(RoundedCornerShape(24.dp))
                .background(Color(0xFF313131))
                .clickable(onClick = onAgain),
            contentAlignment = Alignment.Center
        ) {
            Text(
                text = stringResource(R.string.meditation_completion_again),
                color = Color.White,
                fontSize = 18.sp,
                fontWeight = FontWeight.SemiBold,
                fontFamily = zenoraSerif
            )
        }
    }
}
