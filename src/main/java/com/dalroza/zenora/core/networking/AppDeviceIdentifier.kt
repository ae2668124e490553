/*
 * Supplies a per-installation identifier kept in private SharedPreferences, generating and saving
 * a random UUID when none, or only a blank one, is stored. A shared companion lock serialises
 * value() across all instances, so concurrent first calls in one process cannot save two different
 * UUIDs.
 */
package com.dalroza.zenora.core.networking

import android.content.Context
import android.content.SharedPreferences
import java.util.UUID

class AppDeviceIdentifier(context: Context) {
    private val preferences = context.applicationContext.getSharedPreferences(preferencesName, Context.MODE_PRIVATE)

    fun value(): String = synchronized(lock) {
        preferences.getString(identifierKey, null)
            ?.takeIf { it.isNotBlank() }
            ?: UUID.randomUUID().toString().also {
                preferences.edit().putString(identifierKey, it).apply()
            }
    }

    private companion object {
        const val preferencesName = "zenora.installation"
        const val identifierKey = "installation_id"
        val lock = Any()
    }
}
