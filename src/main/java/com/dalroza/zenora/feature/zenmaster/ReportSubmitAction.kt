/*
 * Acts as a no-argument callback that sends the chosen reason and the remark to onSubmit, reading
 * both states only when invoked.
 */
package com.dalroza.zenora.feature.zenmaster

import androidx.compose.runtime.MutableState

internal class ReportSubmitAction(
    private val onSubmit: (ZenMasterReportReason, String) -> Unit,
    private val selectedReason: MutableState<ZenMasterReportReason?>,
    private val remark: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        // Invoking this with no reason selected throws, so a reason must be chosen first.
        onSubmit(selectedReason.value!!, remark.value)
    }
}
