/*
 * Each call returns a new nullable string Compose state, starting at null, separate for every
 * call.
 */
package com.dalroza.zenora.feature.sutra

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object SutraHomeSelectedDifficulty : () -> MutableState<String?> {
    override fun invoke(): MutableState<String?> = mutableStateOf<String?>(null)
}
