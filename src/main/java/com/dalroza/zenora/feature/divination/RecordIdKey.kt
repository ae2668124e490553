/*
 * Ignores the index, so keys follow records as rows shift; Compose requires unique keys.
 */
package com.dalroza.zenora.feature.divination

/**
 * 以记录 ID 作为列表项的键。
 */

object RecordIdKey : (Int, DivinationHistoryItem) -> Any? {

    override fun invoke(
        index: Int,
        item: DivinationHistoryItem
    ): Any? = item.recordId
}
