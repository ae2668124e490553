/*
 * Lists the moods a user can pick, each pairing a route string with string and drawable resources
 * for display, and maps a route string back to its mood.
 */
package com.dalroza.zenora.feature.meditation

import com.dalroza.zenora.R

/**
 * title and detail hold string resource ids and icon holds a drawable resource id, not display
 * values.
 */
enum class MeditationMood(
    val routeValue: String,
    val title: Int,
    val detail: Int,
    val icon: Int
) {
    Overwhelmed(
        routeValue = "overwhelmed",
        title = R.string.meditation_mood_overwhelmed_title,
        detail = R.string.meditation_mood_overwhelmed_detail,
        icon = R.drawable.meditation_mood_overwhelmed_icon
    ),
    Angry(
        routeValue = "angry",
        title = R.string.meditation_mood_angry_title,
        detail = R.string.meditation_mood_angry_detail,
        icon = R.drawable.meditation_mood_angry_icon
    ),
    Sad(
        routeValue = "sad",
        title = R.string.meditation_mood_sad_title,
        detail = R.string.meditation_mood_sad_detail,
        icon = R.drawable.meditation_mood_sad_icon
    ),
    Tired(
        routeValue = "tired",
        title = R.string.meditation_mood_tired_title,
        detail = R.string.meditation_mood_tired_detail,
        icon = R.drawable.meditation_mood_tired_icon
    ),
    /**
     * Scattered keeps the route value "scattered" but draws on the busy resources.
     */
    Scattered(
        routeValue = "scattered",
        title = R.string.meditation_mood_busy_title,
        detail = R.string.meditation_mood_busy_detail,
        icon = R.drawable.meditation_mood_busy_icon
    ),
    Calm(
        routeValue = "calm",
        title = R.string.meditation_mood_calm_title,
        detail = R.string.meditation_mood_calm_detail,
        icon = R.drawable.meditation_mood_calm_icon
    );

    companion object {
        /**
         * No entry has this route value, so fromRouteValue returns null for it.
         */
        const val noneRouteValue = "none"

        /**
         * Matches exactly and case-sensitively against each entry in declaration order; null or
         * unmatched input gives null.
         */
        fun fromRouteValue(value: String?): MeditationMood? {
            return entries.firstOrNull { it.routeValue == value }
        }
    }
}
