/*
 * Stores whether the intro was completed in a private preferences file, defaulting to false;
 * writes go through apply, so they are asynchronous.
 */
package com.dalroza.zenora.feature.zenmaster

import android.content.Context

class ZenMasterPreferences(context: Context) {
    private val preferences =
        context.applicationContext.getSharedPreferences("zenora.zen-master", Context.MODE_PRIVATE)

    var introCompleted: Boolean
        get() = preferences.getBoolean("intro_completed", false)
        set(value) {
            preferences.edit().putBoolean("intro_completed", value).apply()
        }
}
