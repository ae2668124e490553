/*
 * Turns a per-item key function into a lookup by index over items.
 */
package com.dalroza.zenora.feature.profile

private class WheelItemKeyAt(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {

    override operator fun invoke(index: Int): Any? = key(items[index])
}
