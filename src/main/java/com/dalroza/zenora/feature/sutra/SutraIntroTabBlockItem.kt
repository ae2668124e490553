package com.dalroza.zenora.feature.sutra

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class SutraIntroTabBlockItem(
    private val items: List<Any?>,
    private val onOpenPassage: (String) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The item at this index must be a ScriptureArticleBlock, or the cast throws.
        ArticleBlock(items[index] as ScriptureArticleBlock, onOpenPassage)
    }
}
