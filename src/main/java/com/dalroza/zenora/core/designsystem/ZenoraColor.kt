package com.dalroza.zenora.core.designsystem

import androidx.compose.ui.graphics.Color
import com.dalroza.zenora.ui.theme.ZenoraTextTertiary

/** Named colours of the design system that the theme has no role for. */
object ZenoraColor {
    /** Muted text, such as a list's loading, failure and empty notes. */
    val Muted: Color = ZenoraTextTertiary
}
