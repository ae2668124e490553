/*
 * Immutable state for the profile screen; every field has a default, giving null text, no
 * membership and default stats.
 */
package com.dalroza.zenora.feature.profile

data class ProfileUiState(
    val userName: String? = null,
    val email: String? = null,
    val avatarUrl: String? = null,
    val isMember: Boolean = false,
    val energyElement: String? = null,
    val stats: ProfileStats = ProfileStats()
)
