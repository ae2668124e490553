/*
 * Lets a DisposableEffect release the flow controller by calling its dispose.
 */
package com.dalroza.zenora.feature.onboarding

import androidx.compose.runtime.DisposableEffectResult

internal class OnboardingFlowDisposer(private val controller: OnboardingFlowController) : DisposableEffectResult {
    override fun dispose() {
        controller.dispose()
    }
}
