/*
 * Each call creates a new boolean Compose state set to true, so the essentials section starts
 * expanded.
 */
package com.dalroza.zenora.feature.sutra

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

/** Essentials expanded state default. */
internal object EssentialsExpandedInitializer : () -> MutableState<Boolean> {
    override fun invoke(): MutableState<Boolean> = mutableStateOf(true)
}
