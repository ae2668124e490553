/*
 * Groups the three sections parsed from one daily-content response; any of them may be null.
 */
package com.dalroza.zenora.feature.today.data

data class HomeDailyContent(
    val wallpaper: HomeWallpaper?,
    val dailyQuote: HomeDailyQuote?,
    val meditation: HomeMeditation?
)
