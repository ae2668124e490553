/*
 * Renders the primary-hexagram block of an interpretation, taking the hexagram from
 * input.castResult.benHexagram. It stacks, inside the caller's Column, a section heading, the
 * title from judgmentTitle, an optional detail from judgmentDetail, a meaning heading and the
 * modern judgment text. Spacing comes only from top paddings: 8dp under the heading, 4dp for the
 * detail, 20dp before the meaning heading and 8dp before its text.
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
internal fun ColumnScope.DivinationInterpretationPrimarySection(
    input: DivinationInterpretationInput,
    isEnglish: Boolean,
) {
    Text(
        text = stringResource(R.string.divination_interpretation_primary_text_section),
        color = zenoraTextPrimary.copy(alpha = 0.6f),
        fontSize = 14.sp,
        fontFamily = zenoraSerif,
    )
    Text(
        text = judgmentTitle(input.castResult.benHexagram),
        modifier = Modifier.padding(top = 8.dp),
        color = zenoraTextPrimary.copy(alpha = 0.8f),
        fontSize = 18.sp,
        fontWeight = FontWeight.SemiBold,
        fontFamily = zenoraSerif,
    )
    // A null detail drops this line entirely, so the 4dp gap disappears with it; isEnglish is used
    // only by this call.
    judgmentDetail(isEnglish, input.castResult.benHexagram)?.let { detail ->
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
    // Same benHexagram as the title above, so the title and meaning text always describe one
    // hexagram.
    Text(
        text = input.castResult.benHexagram.judgmentModern,
        modifier = Modifier.padding(top = 8.dp),
        color = zenoraTextPrimary.copy(alpha = 0.8f),
        fontSize = 14.sp,
        fontFamily = zenoraSerif,
        lineHeight = 23.sp,
    )
}
