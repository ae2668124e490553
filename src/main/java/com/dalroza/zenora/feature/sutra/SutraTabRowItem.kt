/*
 * Draws a two-tab header as a lazy list item, with the selected index held in a caller-owned
 * MutableIntState. Tapping a tab writes its list index (0 or 1). Because intValue is read during
 * composition, both tabs restyle on the next recomposition, and any other code reading the same
 * state can switch content. The selected tab gets Ink, semibold text and a visible 76dp underline,
 * while the other gets MutedInk, normal weight and a transparent line of the same size.
 */
package com.dalroza.zenora.feature.sutra

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalroza.zenora.R
import com.dalroza.zenora.ui.theme.zenoraSerif

/**
 * Only wraps the tab row for use in a lazy list, passing along the shared selection state.
 */
internal class SutraTabRowItem(
    private val selectedTab: MutableIntState,
) {

    @Composable
    operator fun invoke(lazyItemScope: LazyItemScope) {
        with(lazyItemScope) {
            SutraTabRow(selectedTab)
        }
    }

}

@Composable
private fun SutraTabRow(selectedTab: MutableIntState) {
    // The row has a fixed 42dp height with top alignment, holding the text, a 10dp gap and the 1dp
    // underline for each tab.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(42.dp),
        horizontalArrangement = Arrangement.SpaceEvenly,
        verticalAlignment = Alignment.Top,
    ) {
        // List position defines the stored value: modern explanation is 0 and ancient parse is 1,
        // so reordering changes what every reader of selectedTab sees.
        listOf(
            R.string.sutra_modern_explanation,
            R.string.sutra_ancient_parse,
        ).forEachIndexed { index, titleRes ->
            val interactionSource = remember { MutableInteractionSource() }
            // weight(1f) splits the width equally, and indication = null keeps the tap while
            // drawing no press feedback.
            Column(
                modifier = Modifier
                    .weight(1f)
                    .clickable(
                        interactionSource = interactionSource,
                        indication = null,
                    ) { selectedTab.intValue = index },
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // A stored value outside 0..1 styles both tabs as unselected.
                Text(
                    text = stringResource(titleRes),
                    color = if (selectedTab.intValue == index) Ink else MutedInk,
                    fontSize = 15.sp,
                    fontWeight = if (selectedTab.intValue == index) FontWeight.SemiBold else FontWeight.Normal,
                    fontFamily = zenoraSerif,
                )
                Spacer(Modifier.height(10.dp))
                // The underline box is always laid out, only transparent when unselected, so the
                // selected state never changes a tab's height.
                Box(
                    modifier = Modifier
                        .width(76.dp)
                        .height(1.dp)
                        .background(if (selectedTab.intValue == index) Ink else Color.Transparent),
                )
            }
        }
    }
}
