/*
 * Fills a lazy list from the current messages. User rows show the content and avatar, while
 * assistant rows get recommendation and report actions wired to the shared report, sending and
 * lookup states. A typing row is appended while a send is running and the last message is still
 * empty.
 */
package com.dalroza.zenora.feature.zenmaster

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState

import com.dalroza.zenora.core.networking.APICancellable

/**
 * 消息列表内容。
 * 发送中且最后一条消息内容为空时，在末尾追加一个输入中的占位项。
 */
internal class ZenMasterChatListContent(
    private val messagesState: MutableState<List<ZenMasterMessage>>,
    private val avatarUrl: String,
    private val onRecommendation: (ZenMasterRecommendationCategory) -> Unit,
    private val reportWaitMessage: String,
    private val api: ZenMasterChatAPI,
    private val reportingState: MutableState<Boolean>,
    private val reportFeedbackState: MutableState<String>,
    private val reportMessageIdState: MutableState<Long>,
    private val sendingState: MutableState<Boolean>,
    private val reportTargetLookupTaskState: MutableState<APICancellable?>,
    private val reportUnavailableMessage: String
) : (LazyListScope) -> Unit {
    override fun invoke(scope: LazyListScope): Unit = with(scope) {
        val list = messagesState.value
        // Message ids are the item keys, so they must be unique; the list is read once per pass.
        items(count = list.size, key = { list[it].id }) { index ->
            val message = list[index]
            if (message.role == ZenMasterMessageRole.User) {
                UserMessage(message.content, avatarUrl)
            } else {
                // Reporting stays disabled on every assistant row while any report is in progress.
                AssistantMessage(
                    message = message,
                    onRecommendation = onRecommendation,
                    onReport = {
                        beginReport(
                            reportWaitMessage, api, reportingState, reportFeedbackState,
                            reportMessageIdState, sendingState, messagesState,
                            reportTargetLookupTaskState, reportUnavailableMessage, message
                        )
                    },
                    reportEnabled = !reportingState.value
                )
            }
        }
        // An empty list also qualifies because lastOrNull yields null. Once streamed text fills
        // the last message, the typing row goes away.
        if (sendingState.value && (messagesState.value.lastOrNull()?.content.isNullOrEmpty())) {
            item { TypingMessage() }
        }
    }
}
