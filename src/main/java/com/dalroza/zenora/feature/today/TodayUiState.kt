/*
 * Immutable set of optional user, meditation, quote and wallpaper strings, each defaulting to null
 * so callers can set any subset.
 */
package com.dalroza.zenora.feature.today

data class TodayUiState(
    val userName: String? = null,
    val meditationTitle: String? = null,
    val meditationSummary: String? = null,
    val quote: String? = null,
    val quoteSource: String? = null,
    val wallpaperUrl: String? = null,
    val wallpaperPreviewUrl: String? = null,
    val wallpaperElement: String? = null,
)
