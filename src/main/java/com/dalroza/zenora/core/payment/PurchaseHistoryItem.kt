/*
 * Holds one purchase-history entry as parsed by PurchaseHistoryAPI.list, and its currency may be
 * null.
 */
package com.dalroza.zenora.core.payment

data class PurchaseHistoryItem(
    val orderNo: String,
    val purchaseType: String,
    val purchaseTime: String,
    val quantity: Int,
    val price: Double,
    val currency: String?,
    val status: Int,
    val isRenewal: Boolean,
)
