/*
 * Adapts showDetail into a no-argument action for one match, passing current state values and
 * lambdas that write results back into the shared states.
 */
package com.dalroza.zenora.feature.blessing

import androidx.compose.runtime.MutableState

import com.dalroza.zenora.core.networking.APICancellable

internal class ShowDetailAction(
    private val result: BlessingMatch,
    private val api: BlessingAPI,
    private val detailVisible: MutableState<Boolean>,
    private val deityDetail: MutableState<BlessingDetail?>,
    private val detailRequest: MutableState<APICancellable?>,
) : () -> Unit {
    /**
     * State values are read on each invocation, not at construction, so later changes to the
     * detail or request are seen.
     */
    override fun invoke() = showDetail(result, api, deityDetail.value, detailRequest.value, { detailVisible.value = it }, { deityDetail.value = it }, { detailRequest.value = it })
}
