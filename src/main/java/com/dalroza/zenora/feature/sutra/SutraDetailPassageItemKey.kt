/*
 * Builds an item key for an index by calling the given function with that index and its passage.
 */
package com.dalroza.zenora.feature.sutra

internal class SutraDetailPassageItemKey(
    private val key: (Int, ScripturePassageSummary) -> Any,
    private val items: List<ScripturePassageSummary>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any =
        key(index, items[index])
}
