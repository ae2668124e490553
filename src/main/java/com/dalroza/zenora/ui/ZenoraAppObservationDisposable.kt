/*
 * Effect cleanup that cancels the given observation when the effect leaves composition or
 * restarts.
 */
package com.dalroza.zenora.ui

import androidx.compose.runtime.DisposableEffectResult

import com.dalroza.zenora.core.networking.APICancellable

internal class ZenoraAppObservationDisposable(
    private val observation: APICancellable,
) : DisposableEffectResult {
    override fun dispose() {
        observation.cancel()
    }
}
