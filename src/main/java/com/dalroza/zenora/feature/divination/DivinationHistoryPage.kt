/*
 * Holds one page of history items, along with its page number and the total page count.
 */
package com.dalroza.zenora.feature.divination

data class DivinationHistoryPage(
    val items: List<DivinationHistoryItem>,
    val pageNum: Int,
    val totalPages: Int,
)
