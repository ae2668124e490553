/*
 * Tests how APIEndpoint builds its URL from environment, path and query, and its guard on the
 * path.
 */
package com.dalroza.zenora.core.networking

import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test

class APIEndpointTest {
    private fun endpoint(path: String = "/api/v1/front/geo/search", query: Map<String, String> = emptyMap()) =
        APIEndpoint(method = APIHTTPMethod.GET, path = path, query = query, parseResult = { it })

    @Test
    fun urlEncodesQueryInOrderWithSpacesAsPercent20() {
        val url = endpoint(query = linkedMapOf("q" to "a b+c", "page" to "2")).url(APIEnvironment.Production)
        // A space becomes %20 rather than +, a literal + becomes %2B, pairs keep the map's order,
        // and the base URL's trailing slash is trimmed.
        assertEquals(APIEnvironment.Production.baseUrl.trimEnd('/') + "/api/v1/front/geo/search?q=a%20b%2Bc&page=2", url)
    }

    @Test
    fun rejectsPathsOutsideTheFrontAPI() {
        // Building an endpoint whose path lies outside the front API throws at once.
        assertThrows(IllegalArgumentException::class.java) { endpoint(path = "/api/v1/admin/users") }
    }
}
