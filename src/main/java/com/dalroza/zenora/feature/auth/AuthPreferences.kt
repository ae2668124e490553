/*
 * Stores whether the auth intro was finished and the last login e-mail in one private
 * SharedPreferences file, opened through the application context. Setters write with apply(), so
 * later reads in this process see the new value at once while the disk write runs in the
 * background.
 */
package com.dalroza.zenora.feature.auth

import android.content.Context

class AuthPreferences(context: Context) {
    private val preferences = context.applicationContext.getSharedPreferences(
        "zenora.auth.preferences",
        Context.MODE_PRIVATE
    )

    var introCompleted: Boolean
        get() = preferences.getBoolean(introCompletedKey, false)
        set(value) {
            preferences.edit()
                .putBoolean(introCompletedKey, value)
                .apply()
        }

    var lastLoginEmail: String?
        get() = preferences.getString(lastLoginEmailKey, null)
        set(value) {
            // Blank input clears the stored e-mail
            val normalizedValue = value?.trim()?.takeIf { it.isNotBlank() }
            preferences.edit().run {
                if (normalizedValue == null) {
                    remove(lastLoginEmailKey)
                } else {
                    putString(lastLoginEmailKey, normalizedValue)
                }
            }.apply()
        }

    private companion object {
        const val introCompletedKey = "auth_intro_completed"
        const val lastLoginEmailKey = "last_login_email"
    }
}
