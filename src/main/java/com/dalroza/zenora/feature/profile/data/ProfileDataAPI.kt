/*
 * Fetches a user's profile statistics, energy profile and today's energy readings through the
 * shared APIClient, and turns each JSON body into one of the feature's data classes. Each method
 * builds an APIEndpoint from an HTTP method, a path and a parse lambda, then hands it to
 * apiClient.send together with the caller's completion, returning the APICancellable that send
 * gives back. Parsing is lenient: org.json opt getters fill in missing fields with defaults, and
 * APIError.MissingResult is thrown only for a wrong top-level shape or a blank coreElement. The
 * class keeps no state besides apiClient, so the calls are independent and need no order.
 */
package com.dalroza.zenora.feature.profile.data

import com.dalroza.zenora.core.networking.APICancellable
import com.dalroza.zenora.core.networking.APIClient
import com.dalroza.zenora.core.networking.APIEndpoint
import com.dalroza.zenora.core.networking.APIError
import com.dalroza.zenora.core.networking.APIHTTPMethod
import org.json.JSONObject

class ProfileDataAPI(
    private val apiClient: APIClient
) {
    /**
     * Unlike the energy calls, there is no null check here, so an absent body fails the cast and
     * throws MissingResult. Missing counts become 0 through optInt, so {"vowCount":3} parses as
     * UserStats(0, 0, 0, 0, 3).
     */
    fun stats(completion: (Result<UserStats>) -> Unit): APICancellable {
        return apiClient.send(
            APIEndpoint<UserStats>(
                method = APIHTTPMethod.GET,
                path = "/api/v1/front/user/stat",
                parseResult = { json ->
                    val obj = json as? JSONObject ?: throw APIError.MissingResult
                    UserStats(
                        obj.optInt("consecutiveLoginDays"),
                        obj.optInt("meditationCount"),
                        obj.optInt("blessingCount"),
                        obj.optInt("divinationCount"),
                        obj.optInt("vowCount")
                    )
                }
            ),
            completion = completion
        )
    }

    /**
     * The result is nullable: a null body completes with a null profile, while a malformed one
     * fails with MissingResult.
     */
    fun energyProfile(completion: (Result<EnergyProfile?>) -> Unit): APICancellable {
        return apiClient.send(
            APIEndpoint<EnergyProfile?>(
                method = APIHTTPMethod.GET,
                path = "/api/v1/front/energy/profile",
                parseResult = decode@{ json ->
                    // An absent body yields no profile rather than an error
                    if (json == null) return@decode null
                    // A present body that is not an object, such as a JSON array, is treated as a
                    // missing result.
                    val obj = json as? JSONObject ?: throw APIError.MissingResult
                    // This is null when the key is absent, which leaves the state list empty
                    // rather than failing.
                    val elements = obj.optJSONArray("elements")
                    // coreElement is the one required field: it is trimmed, so " x " becomes "x",
                    // and a missing, empty or all-space value throws MissingResult.
                    val coreElement = obj.optString("coreElement").trim().takeIf { it.isNotEmpty() }
                        ?: throw APIError.MissingResult
                    val states = buildList {
                        if (elements != null) {
                            for (i in 0 until elements.length()) {
                                // Entries that are not objects are skipped, so [{"label":"a"}, 5]
                                // yields one state.
                                val element = elements.optJSONObject(i) ?: continue
                                // Missing fields in an entry become "" for the strings and NaN for
                                // percentage.
                                add(
                                    EnergyElementState(
                                        element.optString("element"),
                                        element.optString("label"),
                                        element.optDouble("percentage")
                                    )
                                )
                            }
                        }
                    }
                    EnergyProfile(coreElement, states)
                }
            ),
            completion = completion
        )
    }

    /**
     * This is a POST with timeoutMillis set to 60_000, where the GET calls pass no timeout. A null
     * body completes with null.
     */
    fun todayReading(completion: (Result<TodayEnergyReading?>) -> Unit): APICancellable {
        return apiClient.send(
            APIEndpoint<TodayEnergyReading?>(
                method = APIHTTPMethod.POST,
                path = "/api/v1/front/energy/today-reading",
                timeoutMillis = 60_000,
                parseResult = decode@{ json ->
                    if (json == null) return@decode null
                    // A body that is present but not an object throws MissingResult.
                    val obj = json as? JSONObject ?: throw APIError.MissingResult
                    // Every field is read with optString, so any absent key becomes "" and nothing
                    // here throws.
                    TodayEnergyReading(
                        obj.optString("date"),
                        obj.optString("dayElement"),
                        obj.optString("title"),
                        obj.optString("overview"),
                        obj.optString("insight"),
                        obj.optString("needs")
                    )
                }
            ),
            completion = completion
        )
    }

    /**
     * This is a POST with timeoutMillis set to 90_000, the largest used in this class. A null body
     * completes with null.
     */
    fun todayDeepReading(completion: (Result<TodayEnergyDeepReading?>) -> Unit): APICancellable {
        return apiClient.send(
            APIEndpoint<TodayEnergyDeepReading?>(
                method = APIHTTPMethod.POST,
                path = "/api/v1/front/energy/today-deep-reading",
                timeoutMillis = 90_000,
                parseResult = decode@{ json ->
                    if (json == null) return@decode null
                    val obj = json as? JSONObject ?: throw APIError.MissingResult
                    // A missing activities object is replaced by an empty one, so all three
                    // activities come out as "" instead of failing.
                    val activities = obj.optJSONObject("activities") ?: JSONObject()
                    TodayEnergyDeepReading(
                        obj.optString("date"),
                        obj.optString("dayElement"),
                        obj.optString("title"),
                        obj.optString("overview"),
                        obj.optString("reason"),
                        obj.optString("emotionPattern"),
                        obj.optString("opportunity"),
                        obj.optString("caution"),
                        EnergyActivities(
                            activities.optString("mind"),
                            activities.optString("body"),
                            activities.optString("environment")
                        )
                    )
                }
            ),
            completion = completion
        )
    }
}
