/*
 * Switches the debug API environment and recreates the activity when the switch returns true.
 */
package com.dalroza.zenora.ui

import android.app.Activity
import android.content.Context

import com.dalroza.zenora.AppServices
import com.dalroza.zenora.core.networking.APIEnvironment

internal class ZenoraAppSwitchEnvironmentHandler(
    private val context: Context,
) : (APIEnvironment) -> Unit {
    override fun invoke(environment: APIEnvironment) {
        if (AppServices.switchDebugEnvironment(context, environment)) {
            (context as? Activity)?.recreate()
        }
    }
}
