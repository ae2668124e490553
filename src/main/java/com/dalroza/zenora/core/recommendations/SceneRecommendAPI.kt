/*
 * Fetches a scene's recommendations through the shared APIClient. list builds a GET endpoint with
 * the scene as a query parameter, and the endpoint's parser turns the result's JSON array into
 * SceneRecommendation values that the client passes to completion.
 */
package com.dalroza.zenora.core.recommendations

import com.dalroza.zenora.core.networking.APICancellable
import com.dalroza.zenora.core.networking.APIClient
import com.dalroza.zenora.core.networking.APIEndpoint
import com.dalroza.zenora.core.networking.APIError
import com.dalroza.zenora.core.networking.APIHTTPMethod
import com.dalroza.zenora.core.user.optionalString
import org.json.JSONArray

/**
 * A result that is not an array fails with MissingResult. A missing id, type, title or description
 * becomes an empty string through optString, so a sparse object still yields an entry; iconUrl is
 * read with optionalString, matching its nullable type.
 */
class SceneRecommendAPI(private val apiClient: APIClient) {
    /**
     * The result is a list of recommendation objects in the server's order; entries that are not
     * objects are skipped.
     */
    fun list(
        scene: String,
        completion: (Result<List<SceneRecommendation>>) -> Unit,
    ): APICancellable = apiClient.send(
        APIEndpoint(
            method = APIHTTPMethod.GET,
            path = "/api/v1/front/scene/recommend",
            query = mapOf("scene" to scene),
            parseResult = { value ->
                val list = value as? JSONArray ?: throw APIError.MissingResult
                (0 until list.length()).mapNotNull { index ->
                    list.optJSONObject(index)?.let { json ->
                        SceneRecommendation(
                            id = json.optString("id"),
                            type = json.optString("type"),
                            title = json.optString("title"),
                            description = json.optString("description"),
                            iconUrl = json.optionalString("iconUrl"),
                        )
                    }
                }
            },
        ),
        completion,
    )
}
