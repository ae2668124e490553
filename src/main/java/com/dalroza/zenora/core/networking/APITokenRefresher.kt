/*
 * Starts an asynchronous access-token refresh and returns a handle that cancels it.
 */
package com.dalroza.zenora.core.networking

fun interface APITokenRefresher {
    fun refreshAccessToken(completion: (Result<String>) -> Unit): APICancellable
}
