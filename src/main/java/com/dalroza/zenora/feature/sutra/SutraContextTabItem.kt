/*
 * Draws the sutra context tab's list item: an intro text, a two-column grid of emotion cards from
 * SutraEmotions, and an analyze button. The selection lives in a MutableState<String?> owned by
 * the caller, holding the chosen emotion's value string. Tapping a card writes that state, and
 * each card and the button read it back on recomposition to decide highlighting and enablement.
 * The button maps the stored string back to a SutraEmotion and, when one matches, passes its value
 * to onAnalyze.
 */
package com.dalroza.zenora.feature.sutra

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.dalroza.zenora.R
import com.dalroza.zenora.ui.theme.ZenoraSerif

/**
 * Extends LazyItemScope so it can be placed as one item of a lazy list; selectedEmotion is read
 * and written here but held by the caller.
 */
@Composable
fun LazyItemScope.sutraContextTabItem(
    onAnalyze: (String) -> Unit,
    selectedEmotion: MutableState<String?>,
) {
    Column(
        modifier = Modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            text = stringResource(R.string.sutra_context_intro),
            color = Ink,
            fontSize = 14.sp,
            fontFamily = ZenoraSerif,
            lineHeight = 22.sp,
        )
        Column(
            modifier = Modifier.padding(top = 20.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            // chunked(2) splits the list into pairs and leaves any odd one alone in a final row,
            // so five emotions give rows of 2, 2 and 1. IntrinsicSize.Max with fillMaxHeight on
            // each card makes both cards in a row as tall as the taller one, and never under 70dp.
            SutraEmotions.chunked(2).forEach { row ->
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(IntrinsicSize.Max),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    // A card counts as selected when its value equals the stored string. It then
                    // gets a brighter white fill (0.68 instead of 0.42 alpha) and a 1dp ink border
                    // instead of a 0.7dp white one.
                    row.forEach { emotion ->
                        Surface(
                            onClick = { sutraSelectEmotion(emotion, selectedEmotion) },
                            modifier = Modifier
                                .weight(1f)
                                .fillMaxHeight()
                                .heightIn(min = 70.dp),
                            shape = RoundedCornerShape(16.dp),
                            color = Color.White.copy(alpha = if (selectedEmotion.value == emotion.value) 0.68f else 0.42f),
                            border = BorderStroke(
                                if (selectedEmotion.value == emotion.value) 1.dp else 0.7.dp,
                                if (selectedEmotion.value == emotion.value) Ink.copy(alpha = 0.45f) else Color.White.copy(alpha = 0.86f),
                            ),
                        ) {
                            sutraEmotionContent(emotion)
                        }
                    }
                    // Keeps a lone emotion in the last row at half width.
                    if (row.size == 1) Spacer(Modifier.weight(1f))
                }
            }
        }
        // Resolved from the stored string on every recomposition. A null selection, or a value
        // matching no entry of SutraEmotions, yields null and disables the button.
        val emotion = SutraEmotions.firstOrNull { it.value == selectedEmotion.value }
        // The disabled colors equal the enabled ones, so a disabled button looks dimmed only
        // through the 0.45 alpha modifier.
        Button(
            onClick = { analyzeEmotion(emotion, onAnalyze) },
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 20.dp)
                .height(48.dp)
                .alpha(if (emotion == null) 0.45f else 1f),
            enabled = emotion != null,
            shape = RoundedCornerShape(24.dp),
            colors = ButtonDefaults.buttonColors(
                containerColor = Ink,
                contentColor = Color.White,
                disabledContainerColor = Ink,
                disabledContentColor = Color.White,
            ),
            content = analyzeButtonLabel(),
        )
    }
}

/**
 * Only sets the value, so tapping the already selected card keeps it selected; nothing here clears
 * the choice.
 */
private fun sutraSelectEmotion(emotion: SutraEmotion, selectedEmotion: MutableState<String?>) {
    selectedEmotion.value = emotion.value
}

@Composable
private fun sutraEmotionContent(emotion: SutraEmotion) {
    Column(
        modifier = Modifier.padding(horizontal = 14.dp, vertical = 12.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        Text(
            text = stringResource(emotion.titleRes),
            color = Ink,
            fontSize = 15.sp,
            fontWeight = FontWeight.SemiBold,
            fontFamily = ZenoraSerif,
        )
        Text(
            text = stringResource(emotion.detailRes),
            color = MutedInk,
            fontSize = 12.sp,
            fontFamily = ZenoraSerif,
            lineHeight = 17.sp,
        )
    }
}

// Hands the chosen emotion's value on; with none chosen nothing happens.
private fun analyzeEmotion(emotion: SutraEmotion?, onAnalyze: (String) -> Unit) {
    emotion?.value?.let(onAnalyze)
}

/**
 * Returns the label as a RowScope lambda so it can fill Button's content slot directly.
 */
private fun analyzeButtonLabel(): @Composable RowScope.() -> Unit = {
    Text(
        text = stringResource(R.string.sutra_context_analyze),
        fontSize = 15.sp,
        fontFamily = ZenoraSerif,
    )
}
