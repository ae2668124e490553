/*
 * Holds the user's five counters, each 0 when the server omits it.
 */
package com.dalroza.zenora.feature.profile.data

data class UserStats(
    val consecutiveLoginDays: Int,
    val meditationCount: Int,
    val blessingCount: Int,
    val divinationCount: Int,
    val vowCount: Int
)
