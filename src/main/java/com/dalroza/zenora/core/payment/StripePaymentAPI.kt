/*
 * Loads the Stripe product catalog and requests a web ticket through the shared APIClient, parsing
 * each JSON reply inside the endpoint's parseResult. The subscriptions and packs arrays both go
 * through one filter. It keeps only entries with a lookup key, a supported benefit type, a
 * positive unit amount and a currency code that java.util.Currency recognizes. A reply that is not
 * a JSON object fails with APIError.MissingResult.
 */
package com.dalroza.zenora.core.payment

import com.dalroza.zenora.core.networking.APICancellable
import com.dalroza.zenora.core.networking.APIClient
import com.dalroza.zenora.core.networking.APIEndpoint
import com.dalroza.zenora.core.networking.APIError
import com.dalroza.zenora.core.networking.APIHTTPMethod
import java.math.BigDecimal
import java.util.Currency
import java.util.Locale
import org.json.JSONArray
import org.json.JSONObject

class StripePaymentAPI(
    private val apiClient: APIClient,
) {
    /**
     * A missing subscriptions or packs array yields an empty list for that side rather than an
     * error.
     */
    fun products(completion: (Result<StripeProductCatalog>) -> Unit): APICancellable =
        apiClient.send(
            APIEndpoint(
                method = APIHTTPMethod.GET,
                path = "/api/v1/front/stripe/product/list",
                parseResult = { value ->
                    val response = value as? JSONObject ?: throw APIError.MissingResult
                    StripeProductCatalog(
                        subscriptions = parseProducts(response.optJSONArray("subscriptions")),
                        packs = parseProducts(response.optJSONArray("packs")),
                    )
                },
            ),
            completion,
        )

    fun webTicket(
        lookupKey: String? = null,
        completion: (Result<StripeWebTicket>) -> Unit,
    ): APICancellable {
        // A null or blank lookupKey sends no query parameter; for example " pro " becomes
        // lookupKey=pro.
        val queryItems = lookupKey
            ?.trim()
            ?.takeIf { it.isNotEmpty() }
            ?.let { mapOf("lookupKey" to it) }
            .orEmpty()

        return apiClient.send(
            APIEndpoint(
                method = APIHTTPMethod.POST,
                path = "/api/v1/front/stripe/web-ticket",
                query = queryItems,
                headers = mapOf(
                    "Content-Type" to "application/x-www-form-urlencoded",
                ),
                parseResult = { value ->
                    val response = value as? JSONObject ?: throw APIError.MissingResult
                    val ticket = response.optString("ticket").trim()
                    val bridgeUrl = response.optString("bridgeUrl").trim()
                    if (ticket.isEmpty() || bridgeUrl.isEmpty()) {
                        // Both ticket and bridgeUrl are required. A missing or negative expiresIn
                        // becomes 0.
                        throw APIError.MissingResult
                    }
                    StripeWebTicket(
                        ticket = ticket,
                        expiresInSeconds = response.optInt("expiresIn").coerceAtLeast(0),
                        bridgeUrl = bridgeUrl,
                    )
                },
            ),
            completion,
        )
    }

    private fun parseProducts(array: JSONArray?): List<StripeProduct> {
        val output = mutableListOf<StripeProduct>()
        for (index in 0 until (array?.length() ?: 0)) {
            // The loop bound is 0 when array is null, so the non-null assertion runs only for a
            // present array.
            val json = array!!.optJSONObject(index) ?: continue
            val lookupKey = json.optString("lookupKey").trim()
            // Benefit types are uppercased to match StripeBenefitType. The currency is stored
            // lowercase and uppercased only for the Currency.getInstance check, so " USD" is kept
            // as "usd".
            val benefitType = json.optString("benefitType").trim().uppercase(Locale.US)
            val currency = json.optString("currency").trim().lowercase(Locale.US)
            val unitAmount = parseStripeUnitAmount(json.opt("unitAmount"))
            // Entries with an unknown ISO 4217 currency code are skipped.
            if (
                lookupKey.isEmpty() ||
                benefitType !in StripeBenefitType.supported ||
                unitAmount == null ||
                runCatching { Currency.getInstance(currency.uppercase(Locale.US)) }.isFailure
            ) {
                continue
            }

            // The name falls back from displayName to name and then to lookupKey, so an entry with
            // neither text shows its key.
            val displayName = json.optString("displayName").trim()
                .ifEmpty { json.optString("name").trim() }
                .ifEmpty { lookupKey }
            // The interval prefers recurringInterval over interval and is uppercased, so "month"
            // becomes "MONTH". With neither present it is empty.
            val interval = json.optString("recurringInterval").trim()
                .ifEmpty { json.optString("interval").trim() }
                .uppercase(Locale.US)

            output += StripeProduct(
                lookupKey = lookupKey,
                name = displayName,
                unitAmount = unitAmount,
                currency = currency,
                interval = interval,
                plan = json.optString("plan").trim().takeIf { it.isNotEmpty() && it != "null" },
                benefitType = benefitType,
                quantity = json.optInt("quantity").coerceAtLeast(0),
            )
        }

        return output
    }
}

/**
 * True only for an APIError.Business whose status is 290348; any other throwable returns false.
 */
fun Throwable.isStripeMembershipAlreadyActive(): Boolean =
    this is APIError.Business && status == 290348

/**
 * Numbers go through toString, so a Double 9.99 becomes BigDecimal 9.99 rather than its binary
 * expansion. Strings are trimmed, and other types give null. Zero and negative amounts are
 * rejected, so "0" and -5 both return null.
 */
internal fun parseStripeUnitAmount(value: Any?): BigDecimal? {
    val amount = when (value) {
        is BigDecimal -> value
        is Number -> value.toString().toBigDecimalOrNull()
        is String -> value.trim().toBigDecimalOrNull()
        else -> null
    }
    return amount?.takeIf { it > BigDecimal.ZERO }
}
