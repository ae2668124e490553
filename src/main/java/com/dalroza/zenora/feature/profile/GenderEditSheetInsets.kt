/*
 * Supplies zero window insets on all four sides, so no system-bar padding applies.
 */
package com.dalroza.zenora.feature.profile

import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.runtime.Composable

internal val genderEditSheetInsets: @Composable () -> WindowInsets = { WindowInsets(0, 0, 0, 0) }
