/*
 * Shows a passage's modernExplanation, unchanged, as a lazy list item through ReaderText.
 */
package com.dalroza.zenora.feature.sutra

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

class SutraModernExplanationItem(
    private val value: ScripturePassageDetail,
) {
    @Composable
    operator fun invoke(lazyItemScope: LazyItemScope) {
        with(lazyItemScope) {
            ReaderText(value.modernExplanation)
        }
    }
}
