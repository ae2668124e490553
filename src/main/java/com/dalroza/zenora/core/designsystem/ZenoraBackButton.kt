/*
 * Draws a 44 dp circular back button: a translucent white surface with a more opaque white border
 * that calls onClick when tapped, showing a centered 20 dp back icon.
 */
package com.dalroza.zenora.core.designsystem

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.dalroza.zenora.R

@Composable
fun ZenoraBackButton(
    contentDescription: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The caller's modifier comes first, so a size the caller already set wins over the 44 dp
    // here.
    Surface(
        onClick = onClick,
        modifier = modifier.size(44.dp),
        shape = CircleShape,
        color = Color.White.copy(alpha = 0.68f),
        border = BorderStroke(1.dp, Color.White.copy(alpha = 0.86f)),
    ) {
        Box(contentAlignment = Alignment.Center) {
            // The contentDescription is passed to the icon, so it is what accessibility services
            // announce for the button.
            Image(
                painter = painterResource(R.drawable.app_back_icon),
                contentDescription = contentDescription,
                modifier = Modifier.size(20.dp),
            )
        }
    }
}
