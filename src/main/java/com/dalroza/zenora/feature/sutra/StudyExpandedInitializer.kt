/*
 * Each call creates a new state set to true, so DeepStudyItem starts showing the full explanation.
 */
package com.dalroza.zenora.feature.sutra

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

/** Deep-study expanded default. */
internal object StudyExpandedInitializer : () -> MutableState<Boolean> {
    override fun invoke(): MutableState<Boolean> = mutableStateOf(true)
}
