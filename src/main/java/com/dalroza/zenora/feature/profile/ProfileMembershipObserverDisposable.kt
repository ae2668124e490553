/*
 * Returned from a DisposableEffect to undo its setup when the effect leaves composition: it
 * detaches the lifecycle observer and cancels every request held in the shared list.
 */
package com.dalroza.zenora.feature.profile

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.dalroza.zenora.core.networking.APICancellable

internal class ProfileMembershipObserverDisposable(
    private val lifecycleOwner: LifecycleOwner,
    private val observer: LifecycleEventObserver,
    private val requests: MutableState<List<APICancellable>>
) : DisposableEffectResult {
    override fun dispose() {
        lifecycleOwner.lifecycle.removeObserver(observer)
        // Only the requests present in the list at disposal time are cancelled.
        requests.value.forEach { it.cancel() }
    }
}
