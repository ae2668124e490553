/*
 * Coalesces concurrent token refreshes. The first caller starts the refresher, and later callers
 * only queue their completion while refreshing is true. finish snapshots and clears the queue
 * under the lock, then calls every callback outside it with the same result, which allows a new
 * refresh afterwards.
 */
package com.dalroza.zenora.core.networking

class APITokenRefreshCoordinator {
    private val lock = Any()
    private val completions = mutableListOf<(Result<String>) -> Unit>()
    private var refreshing = false

    fun refresh(refresher: APITokenRefresher, completion: (Result<String>) -> Unit) {
        val shouldRefresh = synchronized(lock) {
            completions += completion
            if (refreshing) false else {
                refreshing = true
                true
            }
        }
        if (!shouldRefresh) return
        refresher.refreshAccessToken(::finish)
    }

    private fun finish(result: Result<String>) {
        val callbacks = synchronized(lock) {
            val copy = completions.toList()
            completions.clear()
            refreshing = false
            copy
        }
        callbacks.forEach { it(result) }
    }
}
