@file:JvmName("PurchaseHistoryAPIKt")

package com.dalroza.zenora.core.payment

import com.dalroza.zenora.core.networking.APIEnvironment

// Maps the API environment to the store environment name expected by the purchase list endpoint.
fun purchaseEnvironment(environment: APIEnvironment): String = when (environment) {
    // The when is exhaustive, so adding an APIEnvironment value will not compile until it is
    // mapped here.
    APIEnvironment.Production -> "PRODUCTION"
    // Both non-production environments share the sandbox store.
    APIEnvironment.Test, APIEnvironment.Pre -> "SANDBOX"
}
