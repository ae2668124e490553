/*
 * Holds one geo search result and turns it into a UserBirthLocation only when all checks pass; any
 * failed check yields null rather than a partial location.
 */
package com.dalroza.zenora.feature.onboarding

import com.dalroza.zenora.core.user.UserBirthLocation
import java.time.ZoneId

data class GeoSearchItem(
    val name: String,
    val address: String,
    val latitude: Double,
    val longitude: Double,
    val timezone: String?,
) {
    fun birthLocation(): UserBirthLocation? {
        val ianaTimezone = timezone?.trim()?.takeIf { it.isNotEmpty() } ?: return null
        if (!latitude.isFinite() || latitude !in -90.0..90.0) return null
        if (!longitude.isFinite() || longitude !in -180.0..180.0) return null
        // Only whether parsing succeeds matters: an unknown zone id makes ZoneId.of throw, which
        // returns null.
        runCatching { ZoneId.of(ianaTimezone) }.getOrElse { return null }
        // Trimmed, de-duplicated parts are joined, so "Lyon" and "Lyon" gives "Lyon", while "Lyon"
        // and "Rhône, France" gives "Lyon · Rhône, France".
        val displayName = listOf(name, address)
            .map { it.trim() }
            .filter { it.isNotEmpty() }
            .distinct()
            .joinToString(" · ")
            .takeIf { it.isNotEmpty() } ?: return null
        return UserBirthLocation(
            place = displayName,
            timezone = ianaTimezone,
            latitude = latitude,
            longitude = longitude,
        )
    }
}
