/*
 * Turns a per-item key function into a lookup by list index.
 */
package com.dalroza.zenora.feature.onboarding

private class OptionKeyAt(
    private val key: (Any) -> Any?,
    private val items: List<Any>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = key(items[index])
}
