/*
 * Copies a successful scripture-daily result into shared Compose state, which recomposes any
 * readers of it.
 */
package com.dalroza.zenora.ui

import androidx.compose.runtime.MutableState

import com.dalroza.zenora.feature.sutra.ScriptureDailyInspiration

import kotlin.Result

private class ScriptureDailyResultHandler(
    private val scriptureDaily: MutableState<ScriptureDailyInspiration?>,
) : (Result<ScriptureDailyInspiration>) -> Unit {
    override fun invoke(result: Result<ScriptureDailyInspiration>) {
        // Failures are ignored, so the previous value stays in place, and that value may be null.
        result.onSuccess { scriptureDaily.value = it }
    }
}
