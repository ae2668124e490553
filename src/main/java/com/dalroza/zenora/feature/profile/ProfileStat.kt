package com.dalroza.zenora.feature.profile

/**
 * value is nullable, so a missing count stays separate from zero.
 */
internal data class ProfileStat(
    val icon: Int,
    val value: Int?,
    val title: Int
)
