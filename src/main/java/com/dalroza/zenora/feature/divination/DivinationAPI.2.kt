package com.dalroza.zenora.feature.divination

import org.json.JSONArray
import org.json.JSONObject

/**
 * Missing and blank values both come back as null, so callers never see an empty string.
 */
internal fun JSONObject.stringOrNull(key: String): String? =
    optString(key).takeIf { it.isNotBlank() }

/**
 * Unlike optInt, this tells an absent or JSON-null key apart from a real 0.
 */
internal fun JSONObject.optionalInt(key: String): Int? =
    if (has(key) && !isNull(key)) optInt(key) else null

internal fun JSONObject.intList(key: String): List<Int> =
    optJSONArray(key)?.let { values ->
        buildList { for (index in 0 until values.length()) add(values.optInt(index)) }
    }.orEmpty()

internal fun JSONObject.stringList(key: String): List<String> =
    optJSONArray(key)?.let { values ->
        buildList {
            for (index in 0 until values.length()) {
                // Blank entries are dropped, so the list can be shorter than the array.
                values.optString(index).takeIf { it.isNotBlank() }?.let(::add)
            }
        }
    }.orEmpty()

internal fun <T> JSONObject.objectList(
    key: String,
    transform: (JSONObject) -> T
): List<T> = optJSONArray(key)?.let { values ->
    buildList {
        for (index in 0 until values.length()) {
            // Entries that are not objects are skipped instead of failing the whole list.
            values.optJSONObject(index)?.let { add(transform(it)) }
        }
    }
}.orEmpty()
