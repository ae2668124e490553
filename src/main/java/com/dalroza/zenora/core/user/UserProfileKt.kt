package com.dalroza.zenora.core.user

import org.json.JSONObject

// Returns null for missing, JSON-null or blank values.
fun JSONObject.optionalString(key: String): String? =
    if (!has(key) || isNull(key)) {
        // isNull is checked before optString so a JSON null never comes back as text.
        null
    } else {
        optString(key).takeIf { it.isNotBlank() }
    }
