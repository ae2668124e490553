/*
 * Holds one page of purchase items with its page number and total page count.
 */
package com.dalroza.zenora.core.payment

data class PurchaseHistoryPage(
    val items: List<PurchaseHistoryItem>,
    val pageNum: Int,
    val totalPages: Int,
)
