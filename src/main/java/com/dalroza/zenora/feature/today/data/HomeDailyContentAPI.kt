/*
 * Fetches the daily home content with a GET request through the injected APIClient and turns the
 * decoded result into HomeDailyContent. The client is given parse as the endpoint's parseResult,
 * and a result that is not a JSONObject makes parse throw APIError.MissingResult. Each section
 * becomes null when its key is missing, holds JSON null or holds something other than an object.
 * String fields inside a section fall back to empty text, or to the given fallback, when missing
 * or null, and optString turns non-string values such as numbers into their text.
 */
package com.dalroza.zenora.feature.today.data

import com.dalroza.zenora.core.networking.APICancellable
import com.dalroza.zenora.core.networking.APIClient
import com.dalroza.zenora.core.networking.APIEndpoint
import com.dalroza.zenora.core.networking.APIError
import com.dalroza.zenora.core.networking.APIHTTPMethod
import org.json.JSONObject

class HomeDailyContentAPI(
    private val apiClient: APIClient
) {
    /**
     * The returned handle comes straight from apiClient.send, so callers cancel the request
     * through it.
     */
    fun dailyContent(completion: (Result<HomeDailyContent>) -> Unit): APICancellable =
        apiClient.send(
            APIEndpoint(
                method = APIHTTPMethod.GET,
                path = "/api/v1/front/home/daily-content",
                parseResult = ::parse
            ),
            completion
        )

    private fun parse(value: Any?): HomeDailyContent {
        val json = value as? JSONObject ?: throw APIError.MissingResult
        return HomeDailyContent(
            wallpaper = json.optionalObject("wallpaper")?.let {
                // A wallpaper without an element, or with element set to null, gets "earth"; code
                // and imageUrl fall back to empty text.
                HomeWallpaper(
                    code = it.optionalString("wallpaperCode"),
                    imageUrl = it.optionalString("imageUrl"),
                    element = it.optionalString("element", "earth")
                )
            },
            dailyQuote = json.optionalObject("dailyQuote")?.let {
                HomeDailyQuote(
                    code = it.optionalString("quoteCode"),
                    content = it.optionalString("content"),
                    source = it.optionalString("source")
                )
            },
            meditation = json.optionalObject("meditation")?.let {
                HomeMeditation(
                    title = it.optionalString("title"),
                    summary = it.optionalString("summary")
                )
            }
        )
    }
}

// 字段缺失或为 null 时返回 null
private fun JSONObject.optionalObject(key: String): JSONObject? {
    // If the key holds a string or number instead of an object, optJSONObject gives null, so that
    // section is dropped rather than failing the parse.
    if (has(key) && !isNull(key)) {
        return optJSONObject(key)
    }
    return null
}

// Missing or JSON null string fields yield the fallback.
private fun JSONObject.optionalString(key: String, fallback: String = ""): String =
    if (isNull(key)) fallback else optString(key, fallback)
