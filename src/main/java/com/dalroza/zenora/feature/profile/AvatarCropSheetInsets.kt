/*
 * Supplies window insets that are zero on every side, so a sheet using them adds no inset padding.
 */
package com.dalroza.zenora.feature.profile

import androidx.compose.foundation.layout.WindowInsets

internal object AvatarCropSheetInsets : () -> WindowInsets {
    override fun invoke(): WindowInsets = WindowInsets(left = 0, top = 0, right = 0, bottom = 0)
}
