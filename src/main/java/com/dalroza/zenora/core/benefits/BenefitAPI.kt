/*
 * Calls two benefit GET endpoints through the shared API client and turns each JSON result into a
 * read-only model for the caller's completion. The policy list is sent without authentication, and
 * one shared parser splits it into normal and premium lists. The user's own benefits become a map
 * from key to remaining count. A result that is not a JSON object fails with MissingResult. Keys
 * are kept exactly as sent, and normalizeBenefitKey is a separate helper for comparing them.
 */
package com.dalroza.zenora.core.benefits

import com.dalroza.zenora.core.networking.APICancellable
import com.dalroza.zenora.core.networking.APIClient
import com.dalroza.zenora.core.networking.APIEndpoint
import com.dalroza.zenora.core.networking.APIError
import com.dalroza.zenora.core.networking.APIHTTPMethod
import org.json.JSONObject

class BenefitAPI(private val apiClient: APIClient) {
    fun policyList(completion: (Result<BenefitPolicyList>) -> Unit): APICancellable {
        return apiClient.send(
            APIEndpoint(
                method = APIHTTPMethod.GET,
                path = "/api/v1/front/benefit/policy-list",
                requiresAuthentication = false,
                parseResult = {
                    val data = it as? JSONObject ?: throw APIError.MissingResult
                    BenefitPolicyList(
                        normal = data.parsePolicyItems("normal"),
                        premium = data.parsePolicyItems("premium")
                    )
                }
            ),
            completion = completion
        )
    }

    /**
     * optString reads a JSON null as the text null, so that text, like an empty or blank value,
     * becomes a null membership date.
     */
    fun myBenefits(completion: (Result<MyBenefits>) -> Unit): APICancellable {
        return apiClient.send(
            APIEndpoint(
                method = APIHTTPMethod.GET,
                path = "/api/v1/front/benefit/my",
                parseResult = {
                    val data = it as? JSONObject ?: throw APIError.MissingResult
                    val arr = data.optJSONArray("benefits")
                    val remaining = mutableMapOf<String, Int>()
                    if (arr != null) {
                        for (idx in 0 until arr.length()) {
                            val item = arr.optJSONObject(idx) ?: continue
                            val key = item.optString("benefitKey")
                            // Entries without a usable key are dropped rather than stored under a
                            // blank key.
                            if (key.isBlank()) continue
                            // A missing or non-numeric remaining reads as 0 and negatives are
                            // clamped, so -3 becomes 0. A key seen twice keeps its last value.
                            remaining[key] = item.optInt("remaining").coerceAtLeast(0)
                        }
                    }
                    MyBenefits(
                        premium = data.optBoolean("premium", false),
                        remaining = remaining.toMap(),
                        membershipStartedAt = data.optString("membershipStartedAt")
                            .trim()
                            .takeIf { startedAt -> startedAt.isNotEmpty() && startedAt != "null" },
                        membershipExpiredAt = data.optString("membershipExpiredAt")
                            .trim()
                            .takeIf { expiredAt -> expiredAt.isNotEmpty() && expiredAt != "null" }
                    )
                }
            ),
            completion = completion
        )
    }
}

/**
 * A missing array gives an empty list and non-object elements are skipped, so items keep the
 * server's order but may be fewer.
 */
private fun JSONObject.parsePolicyItems(key: String): List<BenefitPolicyItem> {
    val arr = optJSONArray(key) ?: return emptyList()
    return buildList {
        for (idx in 0 until arr.length()) {
            val item = arr.optJSONObject(idx) ?: continue
            // count and dailyLimit are null only when absent or JSON null. Other values go through
            // optInt, so non-numeric text gives 0. A blank cycle becomes null.
            add(
                BenefitPolicyItem(
                    benefitKey = item.optString("benefitKey"),
                    semantics = item.optString("semantics"),
                    count = if (item.has("count") && !item.isNull("count")) item.optInt("count") else null,
                    cycle = item.optString("cycle").takeIf { it.isNotBlank() },
                    dailyLimit = if (item.has("dailyLimit") && !item.isNull("dailyLimit")) item.optInt("dailyLimit") else null
                )
            )
        }
    }
}

/**
 * Trims, upper-cases and drops dashes, underscores and dots, so " daily-chat_v.2 " becomes
 * "DAILYCHATV2".
 */
fun normalizeBenefitKey(value: String): String {
    return value.trim()
        .uppercase()
        .replace("-", "")
        .replace("_", "")
        .replace(".", "")
}
