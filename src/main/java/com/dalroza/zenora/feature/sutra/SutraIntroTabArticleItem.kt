/*
 * Draws the header of an intro article as one lazy-list item: the article's title, then a source
 * line beneath it. The title comes from the held article, while the source line is a fixed string
 * resource, so it reads the same for every article. Both texts sit in a top-aligned, start-aligned
 * column.
 */
package com.dalroza.zenora.feature.sutra

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalroza.zenora.R
import com.dalroza.zenora.ui.theme.zenoraSerif

internal class SutraIntroTabArticleItem(
    private val article: ScriptureArticle,
) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                text = article.title,
                color = Ink,
                fontSize = 20.sp,
                fontWeight = FontWeight.SemiBold,
                fontFamily = zenoraSerif,
            )
            // The 4dp top padding is the only gap between the smaller muted source line and the
            // 20sp title, since the column adds no spacing of its own.
            Text(
                text = stringResource(R.string.sutra_article_source),
                color = MutedInk,
                fontSize = 12.sp,
                fontFamily = zenoraSerif,
                modifier = Modifier.padding(top = 4.dp),
            )
        }
    }
}
