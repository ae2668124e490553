/*
 * Tests the purchase history API in two ways. A signed-in test-backend user shows that an order
 * appears once a purchase starts. Canned responses show how malformed list entries are trimmed,
 * skipped or defaulted.
 */
package com.dalroza.zenora.core.payment

import com.dalroza.zenora.core.networking.APIError
import com.dalroza.zenora.testing.awaitResult
import com.dalroza.zenora.testing.cannedAPIClient
import com.dalroza.zenora.testing.signedInSessions
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PurchaseHistoryAPITest {
    @Test
    fun aStartedPurchaseIsListedAsPending() {
        val client = signedInSessions("orders@example.com").makeAuthenticatedAPIClient()
        val api = PurchaseHistoryAPI(client)
        // A new user starts with an empty history.
        assertEquals(emptyList<PurchaseHistoryItem>(), awaitResult { api.list(pageNum = 1, completion = it) }.getOrThrow().items)

        // Starting a web checkout for blessing_5 is what creates the order; status 0 is the
        // pending state the test expects.
        awaitResult { StripePaymentAPI(client).webTicket("blessing_5", it) }.getOrThrow()
        val page = awaitResult { api.list(pageNum = 1, completion = it) }.getOrThrow()

        val order = page.items.single()
        assertEquals(listOf("BLESSING", 5, 2.99, "USD", 0), listOf(order.purchaseType, order.quantity, order.price, order.currency, order.status))
        assertEquals(1 to 1, page.pageNum to page.totalPages)
    }

    @Test
    fun ordersWithoutANumberAreSkippedAndNullTextIsAbsent() {
        val api = PurchaseHistoryAPI(
            cannedAPIClient(
                "order/purchase-list" to """{"totalPages":0,"list":[{"orderNo":" ","price":1},
                    {"orderNo":" Z1 ","currency":null,"quantity":-2,"price":-1},{"orderNo":"Z2","currency":"null"},"x"]}""",
            ),
        )

        val page = awaitResult { api.list(pageNum = 0, completion = it) }.getOrThrow()

        assertEquals(listOf(PurchaseHistoryItem("Z1", "", "", 0, 0.0, null, 3, false)), page.items.take(1))
        assertEquals(listOf("Z1", "Z2"), page.items.map { it.orderNo })
        // Both a JSON null and the text "null" read as an absent currency.
        assertNull(page.items[1].currency)
        // totalPages 0 and a requested page 0 both come back as 1.
        assertEquals(1 to 1, page.pageNum to page.totalPages)
        // A response with no result gives the shared MissingResult error object.
        assertSame(APIError.MissingResult, awaitResult { PurchaseHistoryAPI(cannedAPIClient()).list(1, completion = it) }.exceptionOrNull())
    }
}
