/*
 * Applies a fetched review status to the global review runtime and to Compose state.
 */
package com.dalroza.zenora.ui

import androidx.compose.runtime.MutableState

import com.dalroza.zenora.core.appreview.AppReviewRuntime
import com.dalroza.zenora.core.appreview.AppReviewStatus

internal class ZenoraAppReviewStatusHandler(
    private val reviewModeState: MutableState<Boolean?>,
) : (Result<AppReviewStatus>) -> Unit {
    override fun invoke(result: Result<AppReviewStatus>) {
        // A failed or empty status keeps the app in review mode.
        val reviewMode = result.getOrNull()?.reviewMode ?: true
        // The runtime and the Compose state get the same value, so a failure sets both to true.
        AppReviewRuntime.update(reviewMode)
        reviewModeState.value = reviewMode
    }
}
