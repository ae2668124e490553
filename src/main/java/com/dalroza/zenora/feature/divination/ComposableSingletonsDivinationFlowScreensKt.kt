package com.dalroza.zenora.feature.divination

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import com.dalroza.zenora.R
import com.dalroza.zenora.ui.theme.ZenoraSerif

/**
 * Each lambda is held in a single object-level value, so every use site shares one instance
 * instead of building a new lambda on each recomposition.
 */
object `ComposableSingletons$DivinationFlowScreensKt` {
    internal val lambda_1: @Composable () -> Unit = composableLambdaInstance(
        2011852210, false, `ComposableSingletons$DivinationFlowScreensKt$1`.INSTANCE
    ) as @Composable () -> Unit

    internal val lambda_2: @Composable () -> Unit = composableLambdaInstance(
        -1310955377, false, `ComposableSingletons$DivinationFlowScreensKt$2`.INSTANCE
    ) as @Composable () -> Unit

    internal val lambda_3: @Composable () -> Unit = composableLambdaInstance(
        -665090546, false, `ComposableSingletons$DivinationFlowScreensKt$3`.INSTANCE
    ) as @Composable () -> Unit

    /**
     * lambda_4 and lambda_5 take a RowScope receiver, so they can only be passed to slots that
     * provide one, such as Material3 button content.
     */
    internal val lambda_4: @Composable RowScope.() -> Unit = composableLambdaInstance(
        232655858, false, `ComposableSingletons$DivinationFlowScreensKt$4`.INSTANCE
    ) as @Composable RowScope.() -> Unit

    internal val lambda_5: @Composable RowScope.() -> Unit = composableLambdaInstance(
        -488263564, false, `ComposableSingletons$DivinationFlowScreensKt$5`.INSTANCE
    ) as @Composable RowScope.() -> Unit

    // 退出抽签确认弹窗标题
    internal val lambda_6: @Composable () -> Unit = {
        Text(
            text = stringResource(R.string.divination_casting_exit_title),
            fontWeight = FontWeight.SemiBold,
            fontFamily = ZenoraSerif,
        )
    }

    // 退出抽签确认弹窗内容
    internal val lambda_7: @Composable () -> Unit = {
        Text(
            text = stringResource(R.string.divination_casting_exit_message),
            fontFamily = ZenoraSerif,
        )
    }
}
