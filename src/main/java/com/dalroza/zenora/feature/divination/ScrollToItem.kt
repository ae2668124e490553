/*
 * Suspends while the list animates until the item at index reaches the top.
 */
package com.dalroza.zenora.feature.divination

import androidx.compose.foundation.lazy.LazyListState

private suspend fun scrollToItem(listState: LazyListState, index: Int) {
    listState.animateScrollToItem(index)
}
