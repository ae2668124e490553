/*
 * Shows two equal-width gender buttons in a row and writes the tapped one's code into the caller's
 * selected state. Codes are Ints, 1 or 2; a button gets a primary-colored outline when its code
 * matches, otherwise a faint black one. Since the selection lives in the passed MutableState,
 * reading it here recomposes the row when it changes, and any other value, such as 0, leaves
 * neither button highlighted.
 */
package com.dalroza.zenora.feature.profile

import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.dalroza.zenora.R
import com.dalroza.zenora.ui.theme.zenoraSerif
import com.dalroza.zenora.ui.theme.zenoraTextPrimary

@Composable
internal fun GenderEditSheetOptions(
    selected: MutableState<Int>,
) {
    // spacedBy puts 22dp between the buttons and weight(1f) splits the rest equally, so each
    // button takes half the width minus 11dp.
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(22.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // Gender code paired with its label: 1 = male, 2 = female.
        listOf(1 to R.string.profile_gender_male, 2 to R.string.profile_gender_female).forEach { option ->
            Box(
                contentAlignment = Alignment.Center,
                modifier = Modifier
                    .weight(1f)
                    .height(44.dp)
                    .clip(RoundedCornerShape(15.dp))
                    .border(
                        width = 1.dp,
                        color = if (selected.value == option.first) zenoraTextPrimary else Color.Black.copy(alpha = 0.16f),
                        shape = RoundedCornerShape(15.dp),
                    )
                    .clickable { selected.value = option.first },
            ) {
                // The label stays primary-colored whatever the selection; only the border shows
                // which option is chosen.
                Text(
                    stringResource(option.second),
                    color = zenoraTextPrimary,
                    fontSize = 17.sp,
                    fontFamily = zenoraSerif,
                )
            }
        }
    }
}
