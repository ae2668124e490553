/*
 * Renders one row of the divination history lazy list and drives paging and detail opening from
 * it. The row's item is read from the items list given at construction. The near-end check uses
 * itemsState, which loadPage receives along with the other shared states. The page, loading,
 * refresh, failure and request states are MutableState objects shared with the caller, so anything
 * loadPage or openDetail writes is seen by the whole screen. A tap on the row hands the item to
 * openDetail together with the detail states and onOpen.
 */
package com.dalroza.zenora.feature.divination

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalroza.zenora.core.networking.APICancellable
import com.dalroza.zenora.ui.theme.zenoraSerif
import com.dalroza.zenora.ui.theme.zenoraTextPrimary

/**
 * Holds the shared states by reference, so one instance can serve every row of the list.
 */
class ItemContentFunction(
    private val items: List<DivinationHistoryItem>,
    private val itemsState: MutableState<List<DivinationHistoryItem>>,
    private val pageState: MutableState<Int>,
    private val totalPagesState: MutableState<Int>,
    private val api: DivinationAPI,
    private val loadingState: MutableState<Boolean>,
    private val refreshingState: MutableState<Boolean>,
    private val failedState: MutableState<Boolean>,
    private val failedDetailState: MutableState<DivinationHistoryItem?>,
    private val requestState: MutableState<APICancellable?>,
    private val loadingDetailState: MutableState<Boolean>,
    private val untitled: String,
    private val onOpen: (DivinationInterpretationInput) -> Unit
) {

    /**
     * Called per visible index with the lazy item scope; the scope is accepted but not used
     * inside.
     */
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int
    ) {

        // An index past the end of items throws here.
        val item = items[index]

        // 接近列表末尾时加载下一页
        if (index >= itemsState.value.lastIndex - 2) {

            // Keyed on page and total pages, so the load reruns whenever either changes while this
            // row is composed; with 20 items, lastIndex is 19, so rows 17, 18 and 19 each launch
            // it.
            LaunchedEffect(pageState.value, totalPagesState.value) {

                // Passes initial = false, unlike the first fetch of the list.
                loadPage(
                    api = api,
                    loadingState = loadingState,
                    pageState = pageState,
                    totalPagesState = totalPagesState,
                    refreshingState = refreshingState,
                    failedState = failedState,
                    failedDetailState = failedDetailState,
                    requestState = requestState,
                    itemsState = itemsState,
                    initial = false
                )
            }
        }

        // Modifier order matters: the outer padding sits outside the background and click area,
        // while the inner padding is inside both, so the whole card is tappable.
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
            modifier = Modifier
                .padding(
                    top = if (index == 0) {
                        // First row gets extra top space; later rows get 6dp, which with the 14dp
                        // bottom gives a 20dp gap between cards.
                        20.dp
                    } else {
                        6.dp
                    },
                    bottom = 14.dp
                )
                .fillMaxWidth()
                .background(
                    color = Color.White.copy(alpha = 0.86f),
                    shape = RoundedCornerShape(16.dp)
                )
                .clickable {

                    // Uses the item captured for this row, not a fresh read of itemsState.
                    openDetail(
                        api = api,
                        loadingDetailState = loadingDetailState,
                        failedState = failedState,
                        failedDetailState = failedDetailState,
                        requestState = requestState,
                        untitled = untitled,
                        onOpen = onOpen,
                        item = item
                    )
                }
                .padding(
                    horizontal = 16.dp,
                    vertical = 20.dp
                )
        ) {

            // Null, empty or whitespace-only questions show untitled; longer text is cut with an
            // ellipsis after five lines.
            Text(
                text = item.question?.takeIf(String::isNotBlank) ?: untitled,
                color = zenoraTextPrimary.copy(alpha = 0.88f),
                fontSize = 14.sp,
                fontFamily = zenoraSerif,
                lineHeight = 22.sp,
                overflow = TextOverflow.Ellipsis,
                maxLines = 5
            )

            Text(
                text = formatDivinationHistoryDate(item.createdAt),
                color = zenoraTextPrimary.copy(alpha = 0.52f),
                fontSize = 13.sp,
                fontFamily = zenoraSerif,
                modifier = Modifier.padding(top = 12.dp)
            )
        }
    }
}
