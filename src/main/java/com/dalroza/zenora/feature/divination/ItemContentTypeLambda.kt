/*
 * Gives every section a null content type. Indexing first makes an out-of-range index throw.
 */
package com.dalroza.zenora.feature.divination

private class ItemContentTypeLambda(
    private val items: List<DeepReportSection>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
