package com.dalroza.zenora.feature.meditation

// Default per-item value when no key or content type is given.
object NoItemKey : Function1<Any?, Any?> {
    /**
     * Returns null for every item, so all items get the same value.
     */
    override fun invoke(item: Any?): Any? = null
}
