/*
 * Renders one block of the intro article inside a lazy list. The block is picked by index from the
 * caller's shared item list and drawn by its type string. A passage block reports its passage code
 * through the callback, so the caller decides how to open the passage.
 */
package com.dalroza.zenora.feature.sutra

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalroza.zenora.AppServices
import com.dalroza.zenora.R
import com.dalroza.zenora.core.image.RemoteImage
import com.dalroza.zenora.ui.theme.ZenoraSerif

internal class SutraIntroTabBlockItem(
    private val items: List<Any?>,
    private val onOpenPassage: (String) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The entry at this index must be a ScriptureArticleBlock, because the unchecked cast
        // throws for any other type.
        ArticleBlock(items[index] as ScriptureArticleBlock, onOpenPassage)
    }
}

/**
 * One block of the intro article: a heading, a paragraph, an image, or a passage card that opens
 * the passage. A block of another type shows nothing.
 */
@Composable
private fun ArticleBlock(block: ScriptureArticleBlock, onOpenPassage: (String) -> Unit) {
    // Type strings are matched exactly, and null text renders as empty rather than skipping the
    // block. For a passage, the source joins only the non-null titles with " · ", so a title
    // without an original title shows alone and two nulls give an empty source. The card is
    // disabled when there is no passage code, and a click then does nothing.
    when (block.type) {
        "heading" -> Text(
            text = block.text.orEmpty(),
            color = Ink,
            fontSize = 17.sp,
            fontWeight = FontWeight.SemiBold,
            fontFamily = ZenoraSerif,
        )
        "paragraph" -> ReaderText(block.text.orEmpty())
        "image" -> RemoteImage(
            imageManager = AppServices.imageManager,
            url = block.url,
            placeholder = R.drawable.sutra_beginner_article,
            contentDescription = null,
            modifier = Modifier.fillMaxWidth().height(160.dp).clip(RoundedCornerShape(16.dp)),
        )
        "passage" -> SutraPassageCard(
            text = block.passageContent.orEmpty(),
            source = listOfNotNull(block.scriptureTitle, block.scriptureTitleOriginal).joinToString(" · "),
            onClick = { block.passageCode?.let(onOpenPassage) },
            enabled = block.passageCode != null,
        )
    }
}
