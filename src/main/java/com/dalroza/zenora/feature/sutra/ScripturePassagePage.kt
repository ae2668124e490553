/*
 * Holds one page of passage summaries plus its paging numbers.
 */
package com.dalroza.zenora.feature.sutra

data class ScripturePassagePage(
    val list: List<ScripturePassageSummary>,
    val pageNum: Int,
    val pageSize: Int,
    val totalPages: Int
)
