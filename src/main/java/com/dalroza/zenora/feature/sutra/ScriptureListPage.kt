/*
 * One page of scripture list items, with its page number, page size and total page count.
 */
package com.dalroza.zenora.feature.sutra

data class ScriptureListPage(
    val list: List<ScriptureListItem>,
    val pageNum: Int,
    val pageSize: Int,
    val totalPages: Int
)
