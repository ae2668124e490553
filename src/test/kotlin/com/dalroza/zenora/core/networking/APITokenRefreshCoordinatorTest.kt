/*
 * Checks that the coordinator joins overlapping refreshes: while one refresh is pending, a new
 * caller waits on it, and once it has finished, the next call starts a fresh one.
 */
package com.dalroza.zenora.core.networking

import org.junit.Assert.assertEquals
import org.junit.Test

class APITokenRefreshCoordinatorTest {
    @Test
    fun concurrentCallersShareOneRefreshAndALaterCallStartsAnother() {
        val pending = mutableListOf<(Result<String>) -> Unit>()
        // The refresher queues its completion without answering, so the two calls overlap.
        val refresher = APITokenRefresher { completion -> pending += completion; APICancellable {} }
        val coordinator = APITokenRefreshCoordinator()
        val results = mutableListOf<Result<String>>()

        coordinator.refresh(refresher) { results += it }
        coordinator.refresh(refresher) { results += it }
        assertEquals(1, pending.size)
        // One answer reaches both waiting callers, in the order they called.
        pending.single()(Result.success("token-1"))
        assertEquals(listOf(Result.success("token-1"), Result.success("token-1")), results)

        coordinator.refresh(refresher) { results += it }
        assertEquals(2, pending.size)
    }
}
