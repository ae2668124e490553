/*
 * Supplies rememberSaveable with a fresh state holding null, meaning no template code has been
 * submitted yet.
 */
package com.dalroza.zenora.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object LastTemplateCodeInitializer : () -> MutableState<String?> {
    override fun invoke(): MutableState<String?> = mutableStateOf(null)
}
