package com.dalroza.zenora.core.recommendations

/**
 * One suggested next step for a scene. type names the feature it opens ("sutra", "blessing",
 * "divination"; anything else opens the Wisdom tab).
 */
data class SceneRecommendation(
    val id: String,
    val type: String,
    val title: String,
    val description: String,
    val iconUrl: String?,
) {
    val isSutra: Boolean
        get() = type.equals("sutra", ignoreCase = true)
}
