/*
 * Wraps three onboarding requests over the shared APIClient: fetching the questionnaire, posting
 * answers and completing the profile. Each call returns the client's handle and reports through a
 * completion callback. Responses are read leniently from org.json values, skipping malformed
 * entries and defaulting missing fields. Two top-level helpers hold shared parsing steps.
 */
package com.dalroza.zenora.feature.onboarding

import com.dalroza.zenora.core.networking.APICancellable
import com.dalroza.zenora.core.networking.APIClient
import com.dalroza.zenora.core.networking.APIEndpoint
import com.dalroza.zenora.core.networking.APIError
import com.dalroza.zenora.core.networking.APIHTTPMethod
import org.json.JSONArray
import org.json.JSONObject

class OnboardingAPI(private val apiClient: APIClient) {
    /**
     * The body must be an object with a questions array. If fewer than two questions parse, the
     * whole call fails with APIError.MissingResult.
     */
    fun questionnaire(completion: (Result<List<OnboardingQuestion>>) -> Unit): APICancellable {
        val endpoint = APIEndpoint(
            method = APIHTTPMethod.GET,
            path = "/api/v1/front/onboarding/questionnaire",
            parseResult = { result ->
                val body = result as? JSONObject ?: throw APIError.MissingResult
                val questionsJson = body.optJSONArray("questions") ?: throw APIError.MissingResult
                val questions = mutableListOf<OnboardingQuestion>()
                for (questionIndex in 0 until questionsJson.length()) {
                    // Non-object entries are skipped rather than failing the list.
                    val questionJson = questionsJson.optJSONObject(questionIndex) ?: continue
                    // A question without an options array gets an empty option list.
                    val optionsJson = questionJson.optJSONArray("options") ?: JSONArray()
                    questions += OnboardingQuestion(
                        key = questionJson.optString("questionKey"),
                        mode = if (questionJson.optInt("answerMode") == 1) {
                            OnboardingAnswerMode.Single
                        } else {
                            OnboardingAnswerMode.Multiple
                        },
                        title = questionJson.optString("title"),
                        options = buildList {
                            for (optionIndex in 0 until optionsJson.length()) {
                                val optionJson = optionsJson.optJSONObject(optionIndex) ?: continue
                                // Both icon and subtitle drop blank or "null" text, but icon then
                                // falls back to an empty string while subtitle stays null.
                                add(
                                    OnboardingOption(
                                        key = optionJson.optString("optionKey"),
                                        icon = optionJson.optString("icon").normalizedOptionalJSONText().orEmpty(),
                                        title = optionJson.optString("title"),
                                        subtitle = optionJson.optString("subtitle").normalizedOptionalJSONText(),
                                        allowCustom = optionJson.optBoolean("allowCustom"),
                                    ),
                                )
                            }
                        },
                    )
                }
                questions.takeIf { it.size >= 2 } ?: throw APIError.MissingResult
            },
        )
        return apiClient.send(endpoint, completion)
    }

    fun submitAnswers(
        answers: List<OnboardingAnswer>,
        completion: (Result<Unit>) -> Unit,
    ): APICancellable {
        val answersJson = JSONArray()
        answers.forEach { answer ->
            val optionsJson = JSONArray()
            // A missing customText is sent as an explicit JSON null instead of leaving the key
            // out.
            answer.options.forEach { option ->
                optionsJson.put(
                    JSONObject()
                        .put("optionKey", option.optionKey)
                        .put("customText", option.customText ?: JSONObject.NULL),
                )
            }
            answersJson.put(
                JSONObject()
                    .put("questionKey", answer.questionKey)
                    .put("options", optionsJson),
            )
        }
        // Neither POST reads the reply body, so success carries only Unit.
        return apiClient.send(
            APIEndpoint(
                method = APIHTTPMethod.POST,
                path = "/api/v1/front/onboarding/answers",
                body = JSONObject().put("answers", answersJson),
                parseResult = { },
            ),
            completion,
        )
    }

    fun completeProfile(completion: (Result<Unit>) -> Unit): APICancellable = apiClient.send(
        APIEndpoint(
            method = APIHTTPMethod.POST,
            path = "/api/v1/front/onboarding/complete-profile",
            parseResult = { },
        ),
        completion,
    )
}

/**
 * Trims the text and returns null when it is empty or the literal text "null".
 */
fun String.normalizedOptionalJSONText(): String? =
    trim().takeIf { it.isNotEmpty() && it != "null" }

/**
 * A bare array is used directly. An object is searched for the first of five keys holding an
 * array. Anything else, or an object with none of these keys, throws APIError.MissingResult.
 */
fun parseGeoSearchItems(value: Any?): List<GeoSearchItem> {
    val itemsJson = when (value) {
        is JSONArray -> value
        // An object response may carry the results array under any of these keys.
        is JSONObject -> listOf("list", "items", "records", "content", "data")
            .firstNotNullOfOrNull { value.optJSONArray(it) } ?: throw APIError.MissingResult
        else -> throw APIError.MissingResult
    }
    // After building, items equal as data classes collapse to one.
    return buildList {
        for (index in 0 until itemsJson.length()) {
            val itemJson = itemsJson.optJSONObject(index) ?: continue
            val name = itemJson.optString("name").trim()
            val address = itemJson.optString("address").trim()
            // An item needs a name or an address; if only one is present, it fills both fields.
            if (name.isEmpty() && address.isEmpty()) continue
            // The first key giving usable text wins, so timeZoneIdentifier is preferred over
            // timezone and timeZone.
            val timezone = listOf("timeZoneIdentifier", "timezone", "timeZone")
                .firstNotNullOfOrNull { key -> itemJson.optString(key).normalizedOptionalJSONText() }
            // Missing coordinates come back from optDouble as NaN; birthLocation's finite check
            // later rejects them.
            add(
                GeoSearchItem(
                    name = name.ifEmpty { address },
                    address = address.ifEmpty { name },
                    latitude = itemJson.optDouble("latitude"),
                    longitude = itemJson.optDouble("longitude"),
                    timezone = timezone,
                ),
            )
        }
    }.distinct()
}
