/*
 * Lazy-list item that puts the whole path page inside a full-width BoxWithConstraints and hands
 * every stored value on to PathPageBoxContent. The class only holds values. The English and
 * Chinese size sets are carried together with usesEnglishLayout, and all of them reach
 * PathPageBoxContent unchanged. stageTitles and dayBodies are lists of Int passed as they are, and
 * onStart is forwarded as the start callback.
 */
package com.dalroza.zenora.feature.onboarding

import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.TextUnit

internal class PathPageItem(
    private val statusBarTop: Float,
    private val titleFontSize: TextUnit,
    private val subtitleFontSize: TextUnit,
    private val stageLayouts: List<PathStageLayout>,
    private val onStart: () -> Unit,
    private val stageTitles: List<Int>,
    private val usesEnglishLayout: Boolean,
    private val stageNumberFontSize: TextUnit,
    private val englishHeaderLineHeight: TextUnit,
    private val englishFinalStageFontSize: TextUnit,
    private val englishStageFontSize: TextUnit,
    private val chineseHeaderLineHeight: TextUnit,
    private val chineseFinalStageFontSize: TextUnit,
    private val chineseStageFontSize: TextUnit,
    private val englishFinalDayBodyFontSize: TextUnit,
    private val dayBodyFontSize: TextUnit,
    private val finalDayLineHeight: TextUnit,
    private val regularDayLineHeight: TextUnit,
    private val dayLabelFontSize: TextUnit,
    private val dayBodies: List<Int>
) {
    @Composable
    operator fun invoke(
        itemScope: LazyItemScope,
    ) {
        // fillMaxWidth makes the constraints seen inside the box equal to the full width of the
        // list row.
        BoxWithConstraints(
            modifier = Modifier.fillMaxWidth()
        ) {
            // The arguments are positional, so their order must match PathPageBoxContent's
            // parameter list exactly. Many neighbouring arguments are TextUnit values, so swapping
            // two of them would still compile and would silently change the sizes.
            PathPageBoxContent(
                statusBarTop,
                titleFontSize,
                subtitleFontSize,
                stageLayouts,
                onStart,
                stageTitles,
                usesEnglishLayout,
                stageNumberFontSize,
                englishHeaderLineHeight,
                englishFinalStageFontSize,
                englishStageFontSize,
                chineseHeaderLineHeight,
                chineseFinalStageFontSize,
                chineseStageFontSize,
                englishFinalDayBodyFontSize,
                dayBodyFontSize,
                finalDayLineHeight,
                regularDayLineHeight,
                dayLabelFontSize,
                dayBodies
            )
        }
    }
}
