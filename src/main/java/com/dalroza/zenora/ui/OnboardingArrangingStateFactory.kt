/*
 * Supplies a new Compose state for the arranging flag, starting as false.
 */
package com.dalroza.zenora.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object OnboardingArrangingStateFactory : () -> MutableState<Boolean> {
    override fun invoke(): MutableState<Boolean> = mutableStateOf(false)
}
