/*
 * Holds the two fixed item lambdas for the divination history list: a centered message for when
 * there are no records and a centered loading message. Both take a LazyItemScope receiver, so they
 * fit lazy-list item slots, and both dim the primary text color to 52% alpha.
 */
package com.dalroza.zenora.feature.divination

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalroza.zenora.R
import com.dalroza.zenora.ui.theme.zenoraSerif
import com.dalroza.zenora.ui.theme.zenoraTextPrimary

/**
 * The empty-state text gets a 120 dp top offset, pushing it down the list area, while the loading
 * text uses 20 dp on all sides and the default font.
 */
object DivinationHistoryListItems {
    // 历史记录为空时的提示
    internal val lambda_1: @Composable LazyItemScope.() -> Unit = {
        Text(
            text = stringResource(R.string.divination_history_empty),
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 120.dp),
            color = zenoraTextPrimary.copy(alpha = 0.52f),
            fontSize = 15.sp,
            fontFamily = zenoraSerif,
            textAlign = TextAlign.Center,
        )
    }

    // 加载中提示
    internal val lambda_2: @Composable LazyItemScope.() -> Unit = {
        Text(
            text = stringResource(R.string.common_loading),
            modifier = Modifier
                .fillMaxWidth()
                .padding(20.dp),
            color = zenoraTextPrimary.copy(alpha = 0.52f),
            textAlign = TextAlign.Center,
        )
    }
}
