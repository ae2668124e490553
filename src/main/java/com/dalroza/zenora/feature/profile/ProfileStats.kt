/*
 * Holds optional profile counts; each defaults to null, which stays separate from zero.
 */
package com.dalroza.zenora.feature.profile

data class ProfileStats(
    val streakDays: Int? = null,
    val meditationCount: Int? = null,
    val blessingCount: Int? = null,
    val divinationCount: Int? = null,
    val vowCount: Int? = null
)
