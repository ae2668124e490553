/*
 * A no-argument callable that flips the analytics opt-in state, saves the new value through the
 * privacy controller, then syncs user identity once analytics is on.
 */
package com.dalroza.zenora.ui

import android.content.Context

import androidx.compose.runtime.MutableState

import com.dalroza.zenora.core.analytics.AnalyticsPrivacyController
import com.dalroza.zenora.core.analytics.AnalyticsService

private class AnalyticsToggleAction(
    private val context: Context,
    private val analyticsEnabled: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        // The flip happens first, so the save and the check below both read the new value.
        analyticsEnabled.value = !analyticsEnabled.value
        AnalyticsPrivacyController.setAnalyticsEnabled(
            context = context,
            enabled = analyticsEnabled.value
        )
        if (analyticsEnabled.value) AnalyticsService.syncUserIdentity()
    }
}
