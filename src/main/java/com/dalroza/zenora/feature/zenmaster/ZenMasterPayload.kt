/*
 * Splits raw assistant output at the marker into display text and an optional recommendation
 * parsed from the JSON after the marker. Without a marker the whole string is the text. While
 * streaming, a trailing fragment that could be the start of the marker is cut off, so partial
 * marker characters are not returned as text.
 */
package com.dalroza.zenora.feature.zenmaster

import java.util.Locale

import org.json.JSONObject

data class ZenMasterPayload(
    val text: String,
    val recommendation: ZenMasterRecommendation? = null,
) {
    companion object {
        private const val marker = "@@META@@"

        fun parse(raw: String, streaming: Boolean = false): ZenMasterPayload {
            val markerIndex = raw.indexOf(marker)
            if (markerIndex < 0) {
                val text = if (streaming) removePotentialMarkerSuffix(raw) else raw
                return ZenMasterPayload(text)
            }

            // Text is trimmed only when a marker is present; input without a marker keeps its
            // whitespace.
            val text = raw.substring(0, markerIndex).trim()
            val metadataText = raw.substring(markerIndex + marker.length).trim()
            // Invalid or unknown metadata yields no recommendation.
            val recommendation = runCatching {
                val metadata = JSONObject(metadataText)
                // Category matching ignores case; a missing category gives an empty string, which
                // falls to the null branch.
                val category = when (metadata.optString("category").lowercase(Locale.ROOT)) {
                    "meditation" -> ZenMasterRecommendationCategory.Meditation
                    "blessing" -> ZenMasterRecommendationCategory.Blessing
                    "divination" -> ZenMasterRecommendationCategory.Divination
                    else -> return@runCatching null
                }

                ZenMasterRecommendation(
                    category = category,
                    title = metadata.optString("categoryName"),
                    subtitle = metadata.optString("content"),
                )
            }.getOrNull()
            return ZenMasterPayload(text, recommendation)
        }

        // Drops a trailing, partially received marker while the text is still streaming.
        private fun removePotentialMarkerSuffix(value: String): String {
            // Example: for "Hi @@M" it tries suffix lengths 6 down to 1, and length 3 ("@@M") is a
            // prefix of the marker, so "Hi " is returned; longest first removes the largest
            // partial marker.
            val maximumLookback = minOf(value.length, marker.length)
            for (length in maximumLookback downTo 1) {
                if (marker.startsWith(value.takeLast(length))) {
                    return value.dropLast(length)
                }
            }
            return value
        }
    }
}
