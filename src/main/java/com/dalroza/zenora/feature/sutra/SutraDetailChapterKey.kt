/*
 * Adapts a key function that takes both index and item into an index-only key, looking the item up
 * in a fixed string list.
 */
package com.dalroza.zenora.feature.sutra

internal class SutraDetailChapterKey(
    private val key: (Int, String) -> Any,
    private val items: List<String>
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(index, items[index])
    }
}
