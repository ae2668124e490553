package com.dalroza.zenora.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalroza.zenora.R
import com.dalroza.zenora.ui.theme.ZenoraBackground
import com.dalroza.zenora.ui.theme.ZenoraTextPrimary
import com.dalroza.zenora.ui.theme.ZenoraTextTertiary
import com.dalroza.zenora.ui.theme.ZenoraSerif

/**
 * Bottom navigation bar: a gradient-backed box with a rounded, shadowed surface that
 * lays out one tab per entry, each with an icon and a serif label, and reports taps
 * through [onSelect].
 */
@Composable
private fun MainBottomBar(
    selectedTab: Int,
    onSelect: (Int) -> Unit,
    modifier: Modifier = Modifier,
) {
    // List order sets each tab's index, which is passed to onSelect and compared with selectedTab.
    // If selectedTab is out of range, no tab is highlighted.
    val tabs = listOf(
        RootTab(R.string.tab_today, R.drawable.main_tab_today),
        RootTab(R.string.tab_wisdom, R.drawable.main_tab_wisdom),
        RootTab(R.string.tab_profile, R.drawable.main_tab_profile),
    )

    // The gradient goes from 30% to full background opacity, so the bar's backdrop gets more solid
    // toward the bottom.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .background(
                Brush.verticalGradient(
                    listOf(
                        ZenoraBackground.copy(alpha = 0.30f),
                        ZenoraBackground.copy(alpha = 0.72f),
                        ZenoraBackground,
                    ),
                ),
            )
            .navigationBarsPadding()
            .padding(start = 20.dp, end = 20.dp, bottom = 10.dp),
    ) {
        // A 32dp corner on a 64dp-high bar gives a full pill shape. The shadow uses the same shape
        // with clip = false, so it is drawn outside the surface instead of being cut off.
        Surface(
            modifier = Modifier
                .fillMaxWidth()
                .height(64.dp)
                .shadow(
                    elevation = 14.dp,
                    shape = RoundedCornerShape(32.dp),
                    clip = false,
                    ambientColor = Color.Black.copy(alpha = 0.10f),
                    spotColor = Color.Black.copy(alpha = 0.12f),
                ),
            shape = RoundedCornerShape(32.dp),
            color = Color(0xFFF8F8F8).copy(alpha = 0.96f),
            border = BorderStroke(1.dp, Color.White.copy(alpha = 0.94f)),
        ) {
            Row(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(6.dp),
                horizontalArrangement = Arrangement.spacedBy(4.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                tabs.forEachIndexed { index, tab ->
                    val selected = index == selectedTab
                    // Ripple is disabled (indication = null), so selection shows only through
                    // color. The interaction source is remembered per index so it survives
                    // recomposition.
                    val interactionSource = remember(index) { MutableInteractionSource() }
                    val containerColor = if (selected) Color.White.copy(alpha = 0.92f) else Color.Transparent
                    val contentColor = if (selected) ZenoraTextPrimary else ZenoraTextTertiary
                    // Tapping the tab that is already selected never calls onSelect. The lambda is
                    // keyed on selected, onSelect and index, so it is rebuilt when any of them
                    // changes and never keeps an old selection state.
                    val onClick = remember(selected, onSelect, index) { { if (!selected) onSelect(index) } }

                    // weight(1f) gives each tab an equal share of the row. The 26dp corner is half
                    // the inner height (64 - 2 × 6 padding = 52), so the selected highlight has
                    // fully round ends.
                    Column(
                        modifier = Modifier
                            .weight(1f)
                            .fillMaxHeight()
                            .clip(RoundedCornerShape(26.dp))
                            .background(containerColor)
                            .selectable(
                                selected = selected,
                                interactionSource = interactionSource,
                                indication = null,
                                role = Role.Tab,
                                onClick = onClick,
                            ),
                        horizontalAlignment = Alignment.CenterHorizontally,
                        verticalArrangement = Arrangement.Center,
                    ) {
                        // The Text label below gives the tab its accessible name, so the icon
                        // needs no description.
                        Icon(
                            painter = painterResource(tab.icon),
                            contentDescription = null,
                            modifier = Modifier.size(22.dp),
                            tint = contentColor,
                        )
                        Text(
                            text = stringResource(tab.title),
                            modifier = Modifier.padding(top = 2.dp),
                            color = contentColor,
                            fontSize = 11.sp,
                            fontWeight = FontWeight.SemiBold,
                            fontFamily = ZenoraSerif,
                            maxLines = 1,
                        )
                    }
                }
            }
        }
    }
}
