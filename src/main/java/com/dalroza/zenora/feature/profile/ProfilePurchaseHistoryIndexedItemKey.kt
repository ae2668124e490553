/*
 * Turns an index-only key lookup into a call of the given key function with that index and its
 * item.
 */
package com.dalroza.zenora.feature.profile

import com.dalroza.zenora.core.payment.PurchaseHistoryItem

class ProfilePurchaseHistoryIndexedItemKey(
    private val key: Function2<Int, PurchaseHistoryItem, Any>,
    private val items: List<PurchaseHistoryItem>
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any {
        return key.invoke(index, items[index])
    }
}
