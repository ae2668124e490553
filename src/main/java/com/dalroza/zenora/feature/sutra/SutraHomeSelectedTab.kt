/*
 * Each call returns a new Compose integer state starting at zero, never shared.
 */
package com.dalroza.zenora.feature.sutra

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.mutableIntStateOf

internal object SutraHomeSelectedTab : () -> MutableIntState {
    override fun invoke(): MutableIntState = mutableIntStateOf(0)
}
