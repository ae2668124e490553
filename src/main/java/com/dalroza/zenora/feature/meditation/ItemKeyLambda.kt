/*
 * Turns a per-item key function into an index-based one over the list.
 */
package com.dalroza.zenora.feature.meditation

class ItemKeyLambda(
    private val key: Function1<Any?, Any>,
    private val items: List<Any>
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any = key(items[index])
}
