/*
 * Renders the passage's ancientParse text through ReaderText as the content of one lazy list item.
 */
package com.dalroza.zenora.feature.sutra

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class AncientParseItem(
    private val detail: ScripturePassageDetail,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        ReaderText(detail.ancientParse)
    }
}
