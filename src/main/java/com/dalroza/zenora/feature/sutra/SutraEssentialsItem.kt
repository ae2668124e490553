package com.dalroza.zenora.feature.sutra

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource
import com.dalroza.zenora.R

class SutraEssentialsItem(
    private val essentialsExpanded: MutableState<Boolean>,
    private val value: ScripturePassageDetail,
) {
    @Composable
    operator fun invoke(lazyItemScope: LazyItemScope) {
        with(lazyItemScope) {
            // The title, the expanded flag and the click toggle all share essentialsExpanded, so
            // one tap updates both the header wording and the body.
            ExpandableReaderSection(
                title = stringResource(
                    id = if (essentialsExpanded.value) {
                        R.string.sutra_essentials_collapse
                    } else {
                        R.string.sutra_essentials_expand
                    },
                ),
                expanded = essentialsExpanded.value,
                onClick = { essentialsExpanded.value = !essentialsExpanded.value },
            ) {
                // The key point always shows. A blank or whitespace-only shortExplanation falls
                // back to shortSummary.
                ReaderBullet(
                    title = stringResource(id = R.string.sutra_key_point),
                    body = value.shortExplanation.ifBlank { value.shortSummary },
                )
                // Reflection and practice bullets are shown only while expanded.
                if (essentialsExpanded.value) {
                    ReaderBullet(
                        title = stringResource(id = R.string.sutra_reflection),
                        body = value.reflectionQuestion,
                    )
                    ReaderBullet(
                        title = stringResource(id = R.string.sutra_practice),
                        body = value.practicePrompt,
                    )
                }
            }
        }
    }
}
