/*
 * Builds a row key by passing the index and its section to the supplied key function.
 */
package com.dalroza.zenora.feature.divination

private class ItemKeyLambda(
    private val key: (Int, DeepReportSection) -> Any?,
    private val items: List<DeepReportSection>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(index, items[index])
}
