/*
 * Click handler that writes the index captured at construction into the shared selected-passage
 * state, so each handler always selects the same passage.
 */
package com.dalroza.zenora.feature.sutra

import androidx.compose.runtime.MutableIntState

internal class SutraDetailPassageClick(
    private val index: Int,
    private val selectedPassage: MutableIntState
) : () -> Unit {
    override fun invoke() {
        selectedPassage.intValue = this.index
    }
}
