package com.dalroza.zenora.feature.profile

import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.runtime.Composable

/** The birthday sheet uses no window insets of its own. */
@Composable
internal fun birthdayEditSheetWindowInsets(): WindowInsets = WindowInsets(0, 0, 0, 0)
