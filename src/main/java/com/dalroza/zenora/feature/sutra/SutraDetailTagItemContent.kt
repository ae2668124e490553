/*
 * Composable item content that looks up the string at the given index and shows it as a
 * SutraDetailTag. The index must lie within the list's bounds.
 */
package com.dalroza.zenora.feature.sutra

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class SutraDetailTagItemContent(
    private val items: List<String>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        SutraDetailTag(items[index])
    }
}
