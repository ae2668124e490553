/*
 * At process start, this sets up the shared services, logs a cold launch, trims the image disk
 * cache and restores any saved session. Once the UI is hidden, memory pressure clears the image
 * caches.
 */
package com.dalroza.zenora

import android.app.Application
import com.dalroza.zenora.core.analytics.AnalyticsService

class ZenoraApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        AppServices.initialize(this)
        AnalyticsService.log(
            AnalyticsService.Event.AppLaunchCompleted,
            mapOf(AnalyticsService.Parameter.EntryPoint to AnalyticsService.Value.Text("cold"))
        )
        AppServices.imageManager.trimDiskCache()
        AppServices.authSessionRestoreController.restoreSessionIfNeeded()
    }

    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
        // Running-state trim levels fall below UI_HIDDEN, so they leave the caches intact.
        if (level >= TRIM_MEMORY_UI_HIDDEN) {
            AppServices.imageManager.clearMemoryCache()
            AppServices.imageManager.trimDiskCache()
        }
    }
}
