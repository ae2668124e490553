/*
 * Fetches one page of purchase history through the shared APIClient and turns the JSON reply into
 * a PurchaseHistoryPage of PurchaseHistoryItem values. The request carries the page number, the
 * page size and a store environment name taken from the current API environment. Parsing runs
 * inside the endpoint's parseResult before the result reaches the caller's completion, and a reply
 * that is not a JSON object fails with APIError.MissingResult.
 */
package com.dalroza.zenora.core.payment

import com.dalroza.zenora.core.networking.APICancellable
import com.dalroza.zenora.core.networking.APIClient
import com.dalroza.zenora.core.networking.APIEndpoint
import com.dalroza.zenora.core.networking.APIEnvironment
import com.dalroza.zenora.core.networking.APIError
import com.dalroza.zenora.core.networking.APIHTTPMethod
import org.json.JSONObject

class PurchaseHistoryAPI(
    private val apiClient: APIClient,
) {
    /**
     * pageSize defaults to 20. If the reply has no pageNum, the requested page is used, and both
     * pageNum and totalPages are raised to at least 1, so 0 becomes 1.
     */
    fun list(
        pageNum: Int,
        pageSize: Int = 20,
        completion: (Result<PurchaseHistoryPage>) -> Unit,
    ): APICancellable = apiClient.send(
        APIEndpoint(
            method = APIHTTPMethod.GET,
            path = "/api/v1/front/order/purchase-list",
            query = mapOf(
                "pageNum" to pageNum.toString(),
                "pageSize" to pageSize.toString(),
                "environment" to purchaseEnvironment(APIEnvironment.current),
            ),
            parseResult = { value ->
                val response = value as? JSONObject ?: throw APIError.MissingResult
                val listJson = response.optJSONArray("list")
                val items = buildList {
                    if (listJson != null) {
                        for (index in 0 until listJson.length()) {
                            // Entries that are not JSON objects, or whose trimmed orderNo is
                            // empty, are skipped rather than failing the whole page.
                            val json = listJson.optJSONObject(index) ?: continue
                            val orderNo = json.optString("orderNo").trim()
                            if (orderNo.isEmpty()) {
                                continue
                            }
                            // Negative quantity and price are raised to 0, status defaults to 3
                            // and isRenewal defaults to false when absent.
                            add(
                                PurchaseHistoryItem(
                                    orderNo = orderNo,
                                    purchaseType = json.optString("purchaseType").trim(),
                                    purchaseTime = json.optString("purchaseTime").trim(),
                                    quantity = json.optInt("quantity").coerceAtLeast(0),
                                    price = json.optDouble("price").coerceAtLeast(0.0),
                                    currency = json.optString("currency").trim().takeIf {
                                        // optString renders a JSON null as the text "null", so
                                        // that text and blank values both become a null currency.
                                        it.isNotEmpty() && it != "null"
                                    },
                                    status = json.optInt("status", 3),
                                    isRenewal = json.optBoolean("isRenewal", false),
                                ),
                            )
                        }
                    }
                }
                PurchaseHistoryPage(
                    items = items,
                    pageNum = response.optInt("pageNum", pageNum).coerceAtLeast(1),
                    totalPages = response.optInt("totalPages", 1).coerceAtLeast(1),
                )
            },
        ),
        completion,
    )
}
