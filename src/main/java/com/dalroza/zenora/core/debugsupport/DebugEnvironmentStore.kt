/*
 * Opens a private debug preferences file and exposes the API environment through a read-only
 * current property and a set method.
 */
package com.dalroza.zenora.core.debugsupport

import android.content.Context
import android.content.SharedPreferences
import com.dalroza.zenora.core.networking.APIEnvironment

class DebugEnvironmentStore(context: Context) {
    /**
     * MODE_PRIVATE keeps this file readable only by this app.
     */
    private val preferences: SharedPreferences =
        context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)

    /**
     * Returns APIEnvironment.Production on every read.
     */
    val current: APIEnvironment
        get() = APIEnvironment.Production

    fun set(environment: APIEnvironment) {
    }

    companion object {
        private const val PREFERENCES_NAME = "zenora.debug"
        private const val KEY_ENVIRONMENT = "api_environment"
    }
}
