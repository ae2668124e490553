/*
 * Gives zero insets on every side, and is called like a composable function.
 */
package com.dalroza.zenora.feature.profile

import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.runtime.Composable

internal object ProfileEditInsets {
    @Composable
operator fun invoke(): WindowInsets {
        return WindowInsets(0, 0, 0, 0)
    }
}
