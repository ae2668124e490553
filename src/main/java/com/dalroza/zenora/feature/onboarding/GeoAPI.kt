/*
 * Sends an address search to the geo search endpoint and delivers the decoded results through the
 * caller's completion callback. The request is a GET whose only query value is the trimmed
 * address. The response is handed to parseGeoSearchItems, which turns it into a list of
 * GeoSearchItem values.
 */
package com.dalroza.zenora.feature.onboarding

import com.dalroza.zenora.core.networking.APICancellable
import com.dalroza.zenora.core.networking.APIClient
import com.dalroza.zenora.core.networking.APIEndpoint
import com.dalroza.zenora.core.networking.APIEnvironment
import com.dalroza.zenora.core.networking.APIHTTPMethod

class GeoAPI(private val apiClient: APIClient) {
    fun search(address: String, completion: (Result<List<GeoSearchItem>>) -> Unit): APICancellable {
        val endpoint = APIEndpoint(
            method = APIHTTPMethod.GET,
            path = "/api/v1/front/geo/search",
            query = mapOf("address" to address.trim()),
            // While running against Test, geo search is sent to the Pre environment.
            environmentOverride = APIEnvironment.Pre.takeIf { APIEnvironment.current == APIEnvironment.Test },
            parseResult = ::parseGeoSearchItems,
        )
        // The client's handle for the request is returned unchanged to the caller.
        return apiClient.send(endpoint, completion)
    }
}
