/*
 * Holds fixed composable lambdas that the divination flow screens pass as slot content: the label
 * and placeholder of the question-editing field, and the icon, title, message and two button
 * labels of the dialog for leaving casting. Each lambda reads only resources and theme values, so
 * it holds no state and can be built once and reused.
 */
package com.dalroza.zenora.feature.divination

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.dalroza.zenora.R
import com.dalroza.zenora.ui.theme.zenoraSerif
import com.dalroza.zenora.ui.theme.ZenoraSerif

/**
 * As an object, each lambda is created once, so the same instance is passed on every
 * recomposition.
 */
object DivinationFlowContent {
    // 修改问题输入框的标签
    internal val lambda_1: @Composable () -> Unit = {
        Text(text = stringResource(R.string.divination_review_modify_title), fontFamily = ZenoraSerif)
    }

    // 修改问题输入框的占位提示
    internal val lambda_2: @Composable () -> Unit = {
        Text(text = stringResource(R.string.divination_review_modify_placeholder), fontFamily = ZenoraSerif)
    }

    // 退出抽签确认弹窗图标
    internal val lambda_3: @Composable () -> Unit = {
        Image(painter = painterResource(R.drawable.divination_turtle_shell), contentDescription = null, modifier = Modifier.size(40.dp))
    }

    /**
     * The RowScope receiver means it fits only slots that supply a row, such as a Material3
     * button's content; shows the text confirming exit.
     */
    internal val lambda_4: @Composable RowScope.() -> Unit = {
        Text(text = stringResource(R.string.divination_casting_exit_confirm), fontFamily = ZenoraSerif)
    }

    /**
     * Same RowScope shape as lambda_4, showing the shared cancel text.
     */
    internal val lambda_5: @Composable RowScope.() -> Unit = {
        Text(text = stringResource(R.string.common_cancel), fontFamily = ZenoraSerif)
    }

    // 退出抽签确认弹窗标题
    internal val lambda_6: @Composable () -> Unit = {
        Text(
            text = stringResource(R.string.divination_casting_exit_title),
            fontWeight = FontWeight.SemiBold,
            fontFamily = zenoraSerif,
        )
    }

    // 退出抽签确认弹窗内容
    internal val lambda_7: @Composable () -> Unit = {
        Text(
            text = stringResource(R.string.divination_casting_exit_message),
            fontFamily = zenoraSerif,
        )
    }
}
