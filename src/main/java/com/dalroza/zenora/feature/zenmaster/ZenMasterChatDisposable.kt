/*
 * Acts as the result of a DisposableEffect and cancels the in-flight request held in each of five
 * task states when it is disposed.
 */
package com.dalroza.zenora.feature.zenmaster

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState

import com.dalroza.zenora.core.networking.APICancellable

/**
 * 对话 Composable 离开组合时取消所有进行中的请求。
 */
class ZenMasterChatDisposable(
    private val historyTaskState: MutableState<APICancellable?>,
    private val streamTaskState: MutableState<APICancellable?>,
    private val benefitTaskState: MutableState<APICancellable?>,
    private val reportTaskState: MutableState<APICancellable?>,
    private val reportTargetLookupTaskState: MutableState<APICancellable?>
) : DisposableEffectResult {
    override fun dispose() {
        // Each state is read at dispose time, so the task stored most recently is the one
        // cancelled. Empty states are skipped, and no state is reset to null.
        historyTaskState.value?.cancel()
        streamTaskState.value?.cancel()
        benefitTaskState.value?.cancel()
        reportTaskState.value?.cancel()
        reportTargetLookupTaskState.value?.cancel()
    }
}
