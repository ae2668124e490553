/*
 * Gives every index the content type null, so all rows share one type.
 */
package com.dalroza.zenora.feature.divination

class ItemContentTypeFunction(
    private val items: List<DivinationHistoryItem>
) : (Int) -> Any? {

    override fun invoke(
        index: Int
    ): Any? {

        items[index]

        return null
    }
}
