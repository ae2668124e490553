/*
 * Turns a per-item content-type function into an index-based one over the given list.
 */
package com.dalroza.zenora.feature.meditation

class ItemContentTypeLambda(
    private val contentType: Function1<Any?, Any?>,
    private val items: List<Any>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
