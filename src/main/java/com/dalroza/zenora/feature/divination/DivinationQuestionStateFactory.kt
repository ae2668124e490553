/*
 * Each call returns a new, independent MutableState<String> initialised to an empty string, so
 * holders are never shared.
 */
package com.dalroza.zenora.feature.divination

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object DivinationQuestionStateFactory : () -> MutableState<String> {
    override fun invoke(): MutableState<String> {
        return mutableStateOf("")
    }
}
