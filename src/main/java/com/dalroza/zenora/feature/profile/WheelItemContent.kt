/*
 * Composes one wheel row as a full-width, 44dp-tall box with the item's label centered. Its style
 * depends on whether the item's position in values matches the current centered index.
 */
package com.dalroza.zenora.feature.profile

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalroza.zenora.ui.theme.zenoraSerif
import com.dalroza.zenora.ui.theme.zenoraTextPrimary

/**
 * Draws one wheel row; the centered value is shown larger and less transparent.
 */
internal class WheelItemContent(
    private val items: List<Any?>,
    private val values: List<Any?>,
    private val centeredIndex: State<Int>,
    private val label: (Any?) -> String,
) {

    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        val item = items[index]
        // indexOf finds the first equal value. If the first of several duplicates is centered, all
        // of them highlight, and if a later one is centered, none do. An item absent from values
        // gets -1 and never highlights.
        val highlighted = values.indexOf(item) == centeredIndex.value
        // A highlighted row gets 0.72 alpha and 20sp, and any other row gets 0.3 alpha and 18sp.
        val alpha = if (highlighted) 0.72f else 0.3f
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(44.dp),
            contentAlignment = Alignment.Center,
        ) {
            Text(
                text = label(item),
                color = zenoraTextPrimary.copy(alpha = alpha),
                fontSize = if (highlighted) 20.sp else 18.sp,
                fontFamily = zenoraSerif,
            )
        }
    }
}
