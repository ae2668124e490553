/*
 * Turns a per-item key function into an index-based one by looking up the string at that index.
 */
package com.dalroza.zenora.feature.sutra

internal class SutraDetailTagItemKey(
    private val key: (String) -> Any,
    private val items: List<String>
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
