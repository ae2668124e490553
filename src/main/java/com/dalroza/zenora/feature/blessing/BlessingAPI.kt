/*
 * Wraps four blessing endpoints of APIClient: matching a wish or template code to a blessing,
 * listing templates by category, fetching one bodhisattva's detail, and listing history. Each
 * method builds an APIEndpoint holding its HTTP method, path, optional body or query and a parser,
 * hands it to apiClient.send with the caller's completion, and returns the APICancellable that
 * send gives back. The two list parsers expect the response data to be a JSONArray, throw
 * APIError.MissingResult otherwise, and build plain Kotlin lists from it.
 */
package com.dalroza.zenora.feature.blessing

import com.dalroza.zenora.core.networking.APIClient
import com.dalroza.zenora.core.networking.APICancellable
import com.dalroza.zenora.core.networking.APIEndpoint
import com.dalroza.zenora.core.networking.APIError
import com.dalroza.zenora.core.networking.APIHTTPMethod
import com.dalroza.zenora.core.user.optionalString
import org.json.JSONArray
import org.json.JSONObject

class BlessingAPI(
    private val apiClient: APIClient
) {

    fun match(
        content: String,
        templateCode: String? = null,
        completion: (Result<BlessingMatch>) -> Unit
    ): APICancellable {

        // A null, empty or all-whitespace template code counts as absent; for example "  " trims
        // to "" and falls back to the content body.
        val trimmedTemplateCode = templateCode?.trim()?.takeIf { it.isNotEmpty() }
        // Content is only trimmed, so an empty string is still sent under "content".
        val body = if (trimmedTemplateCode != null) {
            // 【核心】如果传入了模板码，发送 templateCode，不传 content 兜底
            JSONObject().put("templateCode", trimmedTemplateCode)
        } else {
            // 正常情况下不传 templateCode，只传 content
            JSONObject().put("content", content.trim())
        }

        // Parsing is delegated to BlessingMatch.fromJson, and the completion is passed to send
        // unchanged.
        return apiClient.send(
            APIEndpoint(
                method = APIHTTPMethod.POST,
                path = "/api/v1/front/blessing/match",
                body = body,
                parseResult = BlessingMatch::fromJson
            ),
            completion
        )
    }

    fun templates(completion: (Result<List<BlessingTemplateGroup>>) -> Unit): APICancellable {
        // The data handed to parseResult must be a JSON array of category objects; any other type
        // makes the parser throw MissingResult.
        return apiClient.send(
            APIEndpoint(
                method = APIHTTPMethod.GET,
                path = "/api/v1/front/blessing/template/list",
                parseResult = { data ->
                    val array = data as? JSONArray ?: throw APIError.MissingResult
                    buildList {
                        for (index in 0 until array.length()) {
                            // Elements that are not objects, such as null or numbers, are skipped,
                            // so the list can be shorter than the array.
                            val json = array.optJSONObject(index) ?: continue
                            // A category without a templates array still yields a group, with an
                            // empty template list.
                            val templateArray = json.optJSONArray("templates") ?: JSONArray()
                            add(
                                BlessingTemplateGroup(
                                    categoryCode = json.optString("categoryCode"),
                                    categoryName = json.optString("categoryName"),
                                    templates = buildList {
                                        for (templateIndex in 0 until templateArray.length()) {
                                            // The same skip rule applies to the templates inside a
                                            // category.
                                            val template = templateArray.optJSONObject(templateIndex) ?: continue
                                            // optString turns a missing key into an empty string,
                                            // so every template field is non-null.
                                            add(
                                                BlessingTemplateItem(
                                                    templateCode = template.optString("templateCode"),
                                                    title = template.optString("title"),
                                                    content = template.optString("content"),
                                                    bodhisattvaCode = template.optString("bodhisattvaCode"),
                                                    imageUrl = template.optString("imageUrl"),
                                                    name = template.optString("name")
                                                )
                                            )
                                        }
                                    }
                                )
                            )
                        }
                    }
                }
            ),
            completion
        )
    }

    /**
     * The trimmed code is the only query parameter, and BlessingDetail.fromJson parses the reply.
     */
    fun detail(
        bodhisattvaCode: String,
        completion: (Result<BlessingDetail>) -> Unit
    ): APICancellable {
        return apiClient.send(
            APIEndpoint(
                method = APIHTTPMethod.GET,
                path = "/api/v1/front/blessing/detail",
                query = mapOf("bodhisattvaCode" to bodhisattvaCode.trim()),
                parseResult = BlessingDetail::fromJson
            ),
            completion
        )
    }

    /**
     * Parses like templates: the data must be a JSONArray, non-object elements are dropped, and
     * the server's order is kept.
     */
    fun history(completion: (Result<List<BlessingHistoryItem>>) -> Unit): APICancellable {
        return apiClient.send(
            APIEndpoint(
                method = APIHTTPMethod.GET,
                path = "/api/v1/front/blessing/history",
                parseResult = { data ->
                    val array = data as? JSONArray ?: throw APIError.MissingResult
                    buildList {
                        for (index in 0 until array.length()) {
                            val json = array.optJSONObject(index) ?: continue
                            // The server's "name" field fills name. Only lang may be
                            // null. A missing id becomes 0 and a missing isVowed becomes false.
                            add(
                                BlessingHistoryItem(
                                    id = json.optLong("id"),
                                    bodhisattvaCode = json.optString("bodhisattvaCode"),
                                    name = json.optString("name"),
                                    imageUrl = json.optString("imageUrl"),
                                    lang = json.optionalString("lang"),
                                    wishContent = json.optString("wishContent"),
                                    sanskritBlessing = json.optString("sanskritBlessing"),
                                    sanskritExplain = json.optString("sanskritExplain"),
                                    createdAt = json.optString("createdAt"),
                                    isVowed = json.optBoolean("isVowed", false)
                                )
                            )
                        }
                    }
                }
            ),
            completion
        )
    }
}
