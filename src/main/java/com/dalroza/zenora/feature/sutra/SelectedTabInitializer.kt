/*
 * Each call creates a new integer Compose state at 0, so tab index 0 starts selected.
 */
package com.dalroza.zenora.feature.sutra

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.mutableIntStateOf

/** Selected tab default. */
internal object SelectedTabInitializer : () -> MutableIntState {
    override fun invoke(): MutableIntState = mutableIntStateOf(0)
}
