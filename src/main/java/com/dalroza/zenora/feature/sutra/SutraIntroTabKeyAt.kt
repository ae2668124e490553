/*
 * Returns the key function's result for the item at a given index.
 */
package com.dalroza.zenora.feature.sutra

internal class SutraIntroTabKeyAt(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
