/*
 * Draws a full-width top bar, 50dp tall, with a back button at the start edge, an optional
 * one-line centered title and an optional trailing slot at the end edge. The title and the
 * trailing slot are left out when they are null.
 */
package com.dalroza.zenora.core.designsystem

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalroza.zenora.ui.theme.ZenoraTextPrimary
import com.dalroza.zenora.ui.theme.zenoraSerif

@Composable
fun ZenoraTopBar(
    backContentDescription: String,
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
    title: String? = null,
    titleColor: Color = ZenoraTextPrimary,
    horizontalPadding: Dp = 16.dp,
    trailingContent: (@Composable () -> Unit)? = null,
) {
    // A Box stacks its children instead of placing them in a row, so the title centers on the full
    // bar width whatever the side widths; horizontalPadding insets all children.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .height(50.dp)
            .padding(horizontal = horizontalPadding),
    ) {
        ZenoraBackButton(
            contentDescription = backContentDescription,
            onClick = onBack,
            modifier = Modifier.align(Alignment.CenterStart),
        )
        // With a 360dp bar and the default 16dp padding, 328dp remains; 56dp on each side caps the
        // title at 216dp before ellipsizing.
        title?.let { text ->
            Text(
                text = text,
                color = titleColor,
                fontSize = 17.sp,
                fontWeight = FontWeight.SemiBold,
                fontFamily = zenoraSerif,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                // Keeps the centered title clear of the back button and trailing content
                modifier = Modifier
                    .align(Alignment.Center)
                    .padding(horizontal = 56.dp),
            )
        }
        // The wrapper Box lets align apply, since the content lambda gets no BoxScope.
        trailingContent?.let { content ->
            Box(modifier = Modifier.align(Alignment.CenterEnd)) {
                content()
            }
        }
    }
}
