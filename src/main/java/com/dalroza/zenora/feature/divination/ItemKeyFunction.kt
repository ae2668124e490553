/*
 * Turns an index-and-item key function into an index-only key lookup over items.
 */
package com.dalroza.zenora.feature.divination

class ItemKeyFunction(
    private val key: (Int, DivinationHistoryItem) -> Any?,
    private val items: List<DivinationHistoryItem>
) : (Int) -> Any? {

    override fun invoke(
        index: Int
    ): Any? = key(index, items[index])
}
