/*
 * Supplies each purchase history item's order number as its list key, ignoring the index.
 */
package com.dalroza.zenora.feature.profile

import com.dalroza.zenora.core.payment.PurchaseHistoryItem

internal object ProfilePurchaseHistoryOrderNoKey : Function2<Int, PurchaseHistoryItem, Any> {
    override fun invoke(index: Int, item: PurchaseHistoryItem): Any = item.orderNo
}
