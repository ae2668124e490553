/*
 * Renders one purchase history row as a card and, when it is the last row loaded while pages
 * remain, starts loading the next page. The shared state holders are passed on to
 * loadPurchaseHistory with resetFirst set to false.
 */
package com.dalroza.zenora.feature.profile

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState

import com.dalroza.zenora.core.networking.APICancellable
import com.dalroza.zenora.core.payment.PurchaseHistoryAPI
import com.dalroza.zenora.core.payment.PurchaseHistoryItem

class ProfilePurchaseHistoryItemContent(
    private val items: List<PurchaseHistoryItem>,
    private val itemsState: MutableState<List<PurchaseHistoryItem>>,
    private val pageState: MutableState<Int>,
    private val totalPagesState: MutableState<Int>,
    private val api: PurchaseHistoryAPI,
    private val loadingState: MutableState<Boolean>,
    private val failedState: MutableState<Boolean>,
    private val requestState: MutableState<APICancellable?>
) {
    @Composable
    fun invoke(scope: LazyItemScope, index: Int) {
        // The card takes its item from the constructor list, but the last-row check below reads
        // the current itemsState list.
        val item = items[index]
        // Reaching the last item loads the next page while more pages remain.
        if (index == itemsState.value.lastIndex && pageState.value < totalPagesState.value) {
            // Keying on page and total pages means recomposing this row with unchanged values does
            // not launch a second load; a new page count restarts it.
            LaunchedEffect(pageState.value, totalPagesState.value) {
                loadPurchaseHistory(
                    api = api,
                    loadingState = loadingState,
                    pageState = pageState,
                    totalPagesState = totalPagesState,
                    failedState = failedState,
                    requestState = requestState,
                    itemsState = itemsState,
                    resetFirst = false
                )
            }
        }
        PurchaseHistoryCard(item = item)
    }
}
