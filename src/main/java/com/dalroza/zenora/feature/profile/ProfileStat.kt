package com.dalroza.zenora.feature.profile

/**
 * Private to this file. value is nullable, so a missing count stays separate from zero.
 */
private data class ProfileStat(
    val icon: Int,
    val value: Int?,
    val title: Int
)
