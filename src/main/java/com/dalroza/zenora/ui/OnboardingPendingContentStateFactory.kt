/*
 * Supplies a new Compose state for pending content, starting as an empty string.
 */
package com.dalroza.zenora.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object OnboardingPendingContentStateFactory : () -> MutableState<String> {
    override fun invoke(): MutableState<String> = mutableStateOf("")
}
