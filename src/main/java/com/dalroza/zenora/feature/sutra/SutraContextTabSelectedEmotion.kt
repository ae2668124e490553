/*
 * Holds the tab's emotion selection as a nullable String in rememberSaveable, so it starts empty
 * and is restored with saved state.
 */
package com.dalroza.zenora.feature.sutra

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable

@Composable
internal fun rememberSelectedEmotion(): MutableState<String?> =
    rememberSaveable { mutableStateOf<String?>(null) }
