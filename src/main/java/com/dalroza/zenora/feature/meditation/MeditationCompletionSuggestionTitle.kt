/*
 * Shows the heading for the completion suggestions as full-width, semibold, 16sp serif text in the
 * primary text color. It is declared on LazyItemScope, so it can only be called from inside a lazy
 * list item block. Only top padding is set, so spacing below it comes from whatever follows.
 */
package com.dalroza.zenora.feature.meditation

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalroza.zenora.R
import com.dalroza.zenora.ui.theme.zenoraSerif
import com.dalroza.zenora.ui.theme.zenoraTextPrimary

@Composable
fun LazyItemScope.MeditationCompletionSuggestionTitle() {
    Text(
        text = stringResource(R.string.meditation_completion_suggestion_title),
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 26.dp),
        color = zenoraTextPrimary,
        fontSize = 16.sp,
        fontWeight = FontWeight.SemiBold,
        fontFamily = zenoraSerif
    )
}
