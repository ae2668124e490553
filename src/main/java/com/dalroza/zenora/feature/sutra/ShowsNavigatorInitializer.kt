/*
 * Each call creates a new boolean Compose state set to false, so the navigator starts hidden.
 */
package com.dalroza.zenora.feature.sutra

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

/** Shows-navigator default. */
internal object ShowsNavigatorInitializer : () -> MutableState<Boolean> {
    override fun invoke(): MutableState<Boolean> = mutableStateOf(false)
}
