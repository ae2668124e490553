/*
 * Renders one report reason as padded serif text, with its title looked up through
 * reportReasonTitle and its colour switched by selection.
 */
package com.dalroza.zenora.feature.zenmaster

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalroza.zenora.ui.theme.zenoraSerif
import com.dalroza.zenora.ui.theme.zenoraTextPrimary

@Composable
internal fun ReportReasonLabel(reason: ZenMasterReportReason, selected: Boolean) {
    Text(
        text = stringResource(reportReasonTitle(reason)),
        color = if (selected) Color.White else zenoraTextPrimary,
        fontSize = 14.sp,
        fontFamily = zenoraSerif,
        modifier = Modifier.padding(horizontal = 14.dp, vertical = 12.dp),
    )
}
