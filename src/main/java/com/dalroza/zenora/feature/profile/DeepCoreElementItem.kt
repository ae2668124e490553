/*
 * Builds a lazy-list item as a composable lambda that draws one fixed 174dp-tall box from the
 * given visual and core element. Children are stacked by their padding offsets rather than by rows
 * or columns: the illustration comes first, then the title, a circular badge tinted from
 * deepBadgeColors, and the trait text. The element string picks the badge colours, the badge label
 * and the trait text.
 */
package com.dalroza.zenora.feature.profile

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.dalroza.zenora.R
import com.dalroza.zenora.ui.theme.ZenoraSerif
import com.dalroza.zenora.ui.theme.ZenoraTextPrimary

/** Lazy list item with the element illustration, the element badge and its traits. */
internal fun deepCoreElementItem(
    visual: EnergyDetailVisual,
    coreElement: String,
): @Composable LazyItemScope.() -> Unit = {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(174.dp),
        contentAlignment = Alignment.TopStart,
    ) {
        // Being drawn first, the illustration sits under every later child. With 20dp top padding
        // plus 231dp height it reaches 251dp, past the 174dp box, and the 48dp x offset pushes it
        // past the end edge, since Compose does not clip children by default.
        Image(
            painter = painterResource(visual.illustration),
            contentDescription = null,
            modifier = Modifier
                .align(Alignment.TopEnd)
                .padding(top = 20.dp)
                .size(width = 308.dp, height = 231.dp)
                .offset(x = 48.dp),
            contentScale = ContentScale.Fit,
        )
        // Top padding of 56dp keeps the title clear of the badge, which starts at 94dp.
        Text(
            text = stringResource(R.string.profile_energy_deep_core_title),
            modifier = Modifier.padding(start = 16.dp, top = 56.dp),
            color = ZenoraTextPrimary.copy(alpha = 0.8f),
            fontSize = 18.sp,
            fontWeight = FontWeight.SemiBold,
            fontFamily = ZenoraSerif,
        )
        // A 50dp circle placed at 16dp start and 94dp top, so it spans 94 to 144dp; the gradient
        // runs top to bottom through the element's colours.
        Box(
            modifier = Modifier
                .padding(start = 16.dp, top = 94.dp)
                .size(50.dp)
                .clip(CircleShape)
                .background(Brush.verticalGradient(deepBadgeColors(coreElement))),
            contentAlignment = Alignment.Center,
        ) {
            // The label gets 50 minus 2×3 = 44dp of width and stays on one line, so a long element
            // name is cut off at the circle rather than wrapped.
            Text(
                text = stringResource(elementTitle(coreElement)),
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 3.dp),
                color = ZenoraTextPrimary.copy(alpha = 0.8f),
                fontSize = 14.sp,
                fontWeight = FontWeight.Medium,
                fontFamily = ZenoraSerif,
                textAlign = TextAlign.Center,
                overflow = TextOverflow.Clip,
                softWrap = false,
                maxLines = 1,
            )
        }
        // Start padding 74dp is 16dp badge start + 50dp badge + 8dp gap, and top 106dp places the
        // text beside the badge's upper half.
        Text(
            text = stringResource(elementTraits(coreElement)),
            modifier = Modifier.padding(start = 74.dp, top = 106.dp, end = 16.dp),
            color = ZenoraTextPrimary.copy(alpha = 0.8f),
            fontSize = 14.sp,
            fontFamily = ZenoraSerif,
        )
    }
}
