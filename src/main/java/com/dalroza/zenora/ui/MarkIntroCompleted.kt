/*
 * Records that the intro is done by setting introCompleted to true in ZenMasterPreferences when
 * invoked.
 */
package com.dalroza.zenora.ui

import com.dalroza.zenora.feature.zenmaster.ZenMasterPreferences

internal class MarkIntroCompleted(
    private val zenMasterPreferences: ZenMasterPreferences,
) {
    suspend operator fun invoke() {
        zenMasterPreferences.introCompleted = true
    }
}
