package com.dalroza.zenora.feature.profile

import com.dalroza.zenora.feature.onboarding.GeoSearchItem

// Default content type for lazy list items: none.
object NoItemKey : Function1<GeoSearchItem, Any?> {
    /**
     * Ignores the item, so every row gets the same null.
     */
    override fun invoke(item: GeoSearchItem): Any? = null
}
