/*
 * Renders the transformed-hexagram block of an interpretation inside the caller's Column: a
 * section heading, the hexagram's title from judgmentTitle, an optional detail line from
 * judgmentDetail, a meaning heading and the hexagram's judgmentModern text. The layout and styling
 * match the primary section, differing only in the heading string and the hexagram shown. Alpha
 * steps on zenoraTextPrimary set the hierarchy: 0.6 for headings, 0.8 for title and body, 0.58 for
 * the detail.
 */
package com.dalroza.zenora.feature.divination

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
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
internal fun ColumnScope.DivinationInterpretationChangedSection(
    changed: DivinationHexagram,
    isEnglish: Boolean,
) {
    Text(
        text = stringResource(R.string.divination_interpretation_transformed_text_section),
        color = zenoraTextPrimary.copy(alpha = 0.6f),
        fontSize = 14.sp,
        fontFamily = zenoraSerif,
    )
    Text(
        text = judgmentTitle(changed),
        modifier = Modifier.padding(top = 8.dp),
        color = zenoraTextPrimary.copy(alpha = 0.8f),
        fontSize = 18.sp,
        fontWeight = FontWeight.SemiBold,
        fontFamily = zenoraSerif,
    )
    // When judgmentDetail yields null, no Text is emitted and the meaning heading's 20dp top
    // padding follows the title directly.
    judgmentDetail(isEnglish, changed)?.let { detail ->
        Text(
            text = detail,
            modifier = Modifier.padding(top = 4.dp),
            color = zenoraTextPrimary.copy(alpha = 0.58f),
            fontSize = 12.sp,
            fontFamily = zenoraSerif,
            lineHeight = 18.sp,
        )
    }
    Text(
        text = stringResource(R.string.divination_interpretation_judgment_meaning),
        modifier = Modifier.padding(top = 20.dp),
        color = zenoraTextPrimary.copy(alpha = 0.6f),
        fontSize = 14.sp,
        fontWeight = FontWeight.Medium,
        fontFamily = zenoraSerif,
    )
    // Shown regardless of isEnglish, which only reaches judgmentDetail here.
    Text(
        text = changed.judgmentModern,
        modifier = Modifier.padding(top = 8.dp),
        color = zenoraTextPrimary.copy(alpha = 0.8f),
        fontSize = 14.sp,
        fontFamily = zenoraSerif,
        lineHeight = 23.sp,
    )
}
