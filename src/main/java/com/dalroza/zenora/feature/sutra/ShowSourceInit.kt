/*
 * Returns a new Compose boolean state that starts false, created afresh on every call.
 */
package com.dalroza.zenora.feature.sutra

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object ShowSourceInit : () -> MutableState<Boolean> {
    override fun invoke(): MutableState<Boolean> =
        mutableStateOf(false)
}
