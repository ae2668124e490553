/*
 * Stores the user's analytics choice as an opt-out flag in private shared preferences and pushes
 * it into Firebase Analytics collection, at startup through configure and again on each change.
 */
package com.dalroza.zenora.core.analytics

import android.content.Context
import com.google.firebase.analytics.FirebaseAnalytics

internal object AnalyticsPrivacyController {
    private const val PreferencesName = "zenora.analytics.preferences"
    /**
     * Saved inverted as an opt-out, so an absent key reads false and analytics defaults to
     * enabled.
     */
    private const val AnalyticsOptOutKey = "analytics_opt_out"

    fun configure(context: Context) {
        FirebaseAnalytics.getInstance(context).setAnalyticsCollectionEnabled(
            isAnalyticsEnabled(context),
        )
    }

    fun setAnalyticsEnabled(
        context: Context,
        enabled: Boolean,
    ) {
        context.applicationContext
            .getSharedPreferences(PreferencesName, Context.MODE_PRIVATE)
            .edit()
            .putBoolean(AnalyticsOptOutKey, !enabled)
            .apply()

        // Applied at once as well as saved, so the change does not wait for the next configure
        // call.
        FirebaseAnalytics.getInstance(context).setAnalyticsCollectionEnabled(enabled)
    }

    fun isAnalyticsEnabled(context: Context): Boolean =
        !context.applicationContext
            .getSharedPreferences(PreferencesName, Context.MODE_PRIVATE)
            .getBoolean(AnalyticsOptOutKey, false)
}
