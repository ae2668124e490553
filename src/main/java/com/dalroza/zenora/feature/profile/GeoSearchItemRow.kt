/*
 * Renders one geo search result as a 72 dp row with the name on one line and the address on up to
 * two. Tapping a row whose item yields a birth location writes the item into the shared selected
 * state and its name into the query state. Rows without a birth location cannot be clicked and are
 * drawn dimmed. The caller owns both states, so a tap here changes what any other composable
 * reading them sees.
 */
package com.dalroza.zenora.feature.profile

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.dalroza.zenora.feature.onboarding.GeoSearchItem
import com.dalroza.zenora.ui.theme.zenoraTextPrimary
import com.dalroza.zenora.ui.theme.zenoraTextSecondary
import com.dalroza.zenora.ui.theme.zenoraSerif

@Composable
fun GeoSearchItemRow(
    item: GeoSearchItem,
    selected: MutableState<GeoSearchItem?>,
    query: MutableState<String>,
) {
    // An item with no birth location cannot be picked; this one flag both disables the click and
    // lowers the text alpha, e.g. the name drops from 0.86 to 0.38.
    val isSelectable = item.birthLocation() != null
    // Selection is checked by equality with the shared state, so the semibold weight follows
    // whichever row last set it.
    val isSelected = item == selected.value

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .height(72.dp)
            .clickable(enabled = isSelectable) {
                // Both states are set in the same click, so afterwards the query text equals the
                // chosen item's name.
                selected.value = item
                query.value = item.name
            },
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            text = item.name,
            color = zenoraTextPrimary.copy(alpha = if (isSelectable) 0.86f else 0.38f),
            fontSize = 15.sp,
            fontWeight = if (isSelected) FontWeight.SemiBold else FontWeight.Normal,
            fontFamily = zenoraSerif,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
        )
        Text(
            text = item.address,
            modifier = Modifier.padding(top = 5.dp),
            color = zenoraTextSecondary.copy(alpha = if (isSelectable) 0.72f else 0.34f),
            fontSize = 13.sp,
            fontWeight = if (isSelected) FontWeight.SemiBold else FontWeight.Normal,
            fontFamily = zenoraSerif,
            overflow = TextOverflow.Ellipsis,
            maxLines = 2,
        )
    }
}
