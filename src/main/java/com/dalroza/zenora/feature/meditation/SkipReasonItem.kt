/*
 * Renders a centered, tappable skip label in a lazy list item. A tap reports the current mood with
 * a null reason, so the caller can tell a skip apart from any chosen or typed reason.
 */
package com.dalroza.zenora.feature.meditation

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.dalroza.zenora.R
import com.dalroza.zenora.ui.theme.zenoraTextPrimary

internal class SkipReasonItem(
    private val onReasonSelected: (MeditationMood?, String?) -> Unit,
    private val mood: MeditationMood?,
) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
        val skipText = stringResource(R.string.meditation_skip)
        val modifier = Modifier.fillMaxWidth()
        // clickable comes before padding in the modifier chain, so the padded space above and
        // below the text also responds to taps.
        Text(
            text = skipText,
            modifier = modifier
                .clickable { onReasonSelected(mood, null) }
                .padding(top = 1.dp, bottom = 7.dp),
            color = zenoraTextPrimary.copy(alpha = 0.78f),
            fontSize = 14.sp,
            textAlign = TextAlign.Center,
        )
    }
}
