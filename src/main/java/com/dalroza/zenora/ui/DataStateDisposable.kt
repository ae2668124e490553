/*
 * Ends a Compose disposable effect by disposing the wrapped MainDataState.
 */
package com.dalroza.zenora.ui

import androidx.compose.runtime.DisposableEffectResult

internal class DataStateDisposable(private val dataState: MainDataState) : DisposableEffectResult {
    override fun dispose() {
        dataState.dispose()
    }
}
