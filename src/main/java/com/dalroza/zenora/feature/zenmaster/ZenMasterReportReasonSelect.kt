/*
 * Selects its reason by overwriting the shared selected-reason state, so only one reason is chosen
 * at a time.
 */
package com.dalroza.zenora.feature.zenmaster

import androidx.compose.runtime.MutableState

/** 选中举报原因行，选中即取消上一条。 */
internal class ZenMasterReportReasonSelect(
    private val reason: ZenMasterReportReason,
    private val selectedReasonState: MutableState<ZenMasterReportReason?>
) : () -> Unit {
    override fun invoke() {
        selectedReasonState.value = reason
    }
}
