/*
 * Handle a caller uses to cancel a request it started.
 */
package com.dalroza.zenora.core.networking

fun interface APICancellable {
    fun cancel()
}
