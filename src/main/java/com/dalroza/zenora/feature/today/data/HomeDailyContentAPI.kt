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
        // A non-object payload fails the whole request with MissingResult instead of yielding
        // empty content.
        val json = value as? JSONObject ?: throw APIError.MissingResult
        // Sections parse independently, so one missing section leaves the others intact.
        return HomeDailyContent(
            wallpaper = json.optionalObject("wallpaper")?.let {
                // Missing string fields become empty strings; only element falls back, to "earth".
                HomeWallpaper(
                    code = it.optString("wallpaperCode"),
                    imageUrl = it.optString("imageUrl"),
                    element = it.optString("element", "earth")
                )
            },
            dailyQuote = json.optionalObject("dailyQuote")?.let {
                HomeDailyQuote(
                    code = it.optString("quoteCode"),
                    content = it.optString("content"),
                    source = it.optString("source")
                )
            },
            meditation = json.optionalObject("meditation")?.let {
                HomeMeditation(
                    title = it.optString("title"),
                    summary = it.optString("summary")
                )
            }
        )
    }
}

// 字段缺失或为 null 时返回 null
private fun JSONObject.optionalObject(key: String): JSONObject? {
    if (has(key) && !isNull(key)) {
        // A value that is present but not an object also yields null here.
        return optJSONObject(key)
    }
    return null
}
