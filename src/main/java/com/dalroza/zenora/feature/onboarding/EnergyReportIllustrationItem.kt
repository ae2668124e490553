/*
 * Shows the illustration taken from the element visual in a fixed 280 by 210 dp box below an 18dp
 * gap.
 */
package com.dalroza.zenora.feature.onboarding

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp

@Composable
internal fun EnergyReportIllustrationItem(
    visual: ElementVisual,
) {
    // Fit keeps the whole image and its aspect ratio within the box, and a null contentDescription
    // makes accessibility services treat it as decorative.
    Image(
        painter = painterResource(visual.illustration),
        contentDescription = null,
        modifier = Modifier
            .padding(top = 18.dp)
            .size(width = 280.dp, height = 210.dp),
        contentScale = ContentScale.Fit,
    )
}
