package com.dalroza.zenora.core.ui

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Private at file level, so only this file can read these sizes.
 */
private object AppRefreshDefaults {
    val triggerDistance: Dp = 86.dp
    val indicatorSize: Dp = 28.dp
}
