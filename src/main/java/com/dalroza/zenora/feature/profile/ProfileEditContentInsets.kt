/*
 * Returns window insets of zero on all four sides each time it is called.
 */
package com.dalroza.zenora.feature.profile

import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.runtime.Composable

internal object ProfileEditContentInsets {
    @Composable
operator fun invoke(): WindowInsets {
        return WindowInsets(0, 0, 0, 0)
    }
}
