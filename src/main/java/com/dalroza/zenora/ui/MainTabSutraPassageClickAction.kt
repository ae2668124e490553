/*
 * Turns a click into a callback call with the inspiration's passage code.
 */
package com.dalroza.zenora.ui

import com.dalroza.zenora.feature.sutra.ScriptureDailyInspiration

internal class MainTabSutraPassageClickAction(
    private val inspiration: ScriptureDailyInspiration?,
    private val onSutraPassageClick: (String) -> Unit,
) : () -> Unit {
    override fun invoke() {
        // A null inspiration or passage code skips the callback.
        inspiration?.passageCode?.let(onSutraPassageClick)
    }
}
