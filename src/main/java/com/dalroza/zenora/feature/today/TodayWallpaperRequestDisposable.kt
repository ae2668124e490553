/*
 * Cancels the request held in a shared MutableState when a Compose effect disposes.
 */
package com.dalroza.zenora.feature.today

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState
import com.dalroza.zenora.core.networking.APICancellable

private class TodayWallpaperRequestDisposable(
    private val requestDelegate: MutableState<APICancellable?>,
) : DisposableEffectResult {
    override fun dispose() {
        // The holder is read at disposal, so the latest stored request is cancelled; null is
        // skipped.
        requestDelegate.value?.cancel()
    }
}
