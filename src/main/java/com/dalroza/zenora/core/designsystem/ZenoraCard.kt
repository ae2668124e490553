/*
 * Wraps a Material 3 Surface into a card with the app surface color, a 1 dp themed border and the
 * caller's shape, and makes it clickable only when a click handler is given.
 */
package com.dalroza.zenora.core.designsystem

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.dp
import com.dalroza.zenora.ui.theme.ZenoraCardBorder
import com.dalroza.zenora.ui.theme.ZenoraSurface

/**
 * The content runs inside a Box aligned to the top start, so its BoxScope receiver lets children
 * use align.
 */
@Composable
fun ZenoraCard(
    shape: Shape,
    modifier: Modifier = Modifier,
    onClick: (() -> Unit)? = null,
    enabled: Boolean = true,
    content: @Composable BoxScope.() -> Unit,
) {
    val border = BorderStroke(1.dp, ZenoraCardBorder)
    // With a null onClick, the plain Surface overload is used, so enabled is ignored.
    if (onClick != null) {
        Surface(
            onClick = onClick,
            modifier = modifier,
            enabled = enabled,
            shape = shape,
            color = ZenoraSurface,
            border = border,
            content = { Box(contentAlignment = Alignment.TopStart, content = content) },
        )
    } else {
        Surface(
            modifier = modifier,
            shape = shape,
            color = ZenoraSurface,
            border = border,
            content = { Box(contentAlignment = Alignment.TopStart, content = content) },
        )
    }
}
