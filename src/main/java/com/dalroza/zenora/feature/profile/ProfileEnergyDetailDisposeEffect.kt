/*
 * Acts as the result of a DisposableEffect. When the effect leaves composition, it cancels every
 * request in the shared state list.
 */
package com.dalroza.zenora.feature.profile

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState
import com.dalroza.zenora.core.networking.APICancellable

internal class ProfileEnergyDetailDisposeEffect(
    private val requestsState: MutableState<List<APICancellable>>,
) : DisposableEffectResult {
    override fun dispose() {
        // The state is read when disposal happens, so requests added after this object was built
        // are cancelled too. An empty list cancels nothing.
        requestsState.value.forEach { request -> request.cancel() }
    }
}
