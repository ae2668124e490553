/*
 * Clears the selected blessing template by setting the shared state to null, so readers recompose
 * with no template.
 */
package com.dalroza.zenora.ui

import androidx.compose.runtime.MutableState
import com.dalroza.zenora.feature.blessing.BlessingTemplateItem

internal class ClearSelectedBlessingTemplate(
    private val selectedBlessingTemplate: MutableState<BlessingTemplateItem?>,
) {
    operator fun invoke() {
        selectedBlessingTemplate.value = null
    }
}
