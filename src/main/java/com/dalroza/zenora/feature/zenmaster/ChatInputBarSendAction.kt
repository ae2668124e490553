/*
 * Adapts a no-argument send callback to the (KeyboardActionScope) -> Unit shape that keyboard
 * actions expect.
 */
package com.dalroza.zenora.feature.zenmaster

import androidx.compose.foundation.text.KeyboardActionScope

/** 键盘发送动作，直接调用 onSend。键盘动作的 receiver 本身不使用。 */
internal class ChatInputBarSendAction(private val onSend: () -> Unit) : (KeyboardActionScope) -> Unit {
    override fun invoke(scope: KeyboardActionScope) = onSend()
}
