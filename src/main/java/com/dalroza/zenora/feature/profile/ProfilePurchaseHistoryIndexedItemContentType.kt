package com.dalroza.zenora.feature.profile

import com.dalroza.zenora.core.payment.PurchaseHistoryItem

class ProfilePurchaseHistoryIndexedItemContentType(
    private val items: List<PurchaseHistoryItem>
) : Function1<Int, Any?> {
    // All items share the default content type.
    override fun invoke(index: Int): Any? {
        // An out-of-range index still throws here before null is returned.
        items[index]
        return null
    }
}
