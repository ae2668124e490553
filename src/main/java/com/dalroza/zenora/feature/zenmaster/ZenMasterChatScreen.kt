/*
 * Runs a streamed chat with the assistant, including a remaining-chat count, error snackbars and a
 * report flow for replies. ZenMasterChatScreen owns the state: the messages, a handle for each
 * request, and the report id and flags. Its local send() adds a user line and an empty reply line
 * with negative local ids, then fills the reply from stream events. beginReport and the list
 * content receive the same holders. beginReport finds a server id for a reply and stores it in
 * reportMessageIdState, which shows ZenMasterReportSheet, and submitReport sends the report. Every
 * handle goes to the dispose effect.
 */
package com.dalroza.zenora.feature.zenmaster

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalroza.zenora.R
import com.dalroza.zenora.core.analytics.AnalyticsService
import com.dalroza.zenora.core.benefits.BenefitAPI
import com.dalroza.zenora.core.designsystem.ZenoraTopBar
import com.dalroza.zenora.core.networking.APICancellable
import com.dalroza.zenora.core.networking.APIError
import com.dalroza.zenora.core.networking.FrontAPIStatusCode
import com.dalroza.zenora.core.ui.AppLoadingOverlay
import com.dalroza.zenora.core.ui.AppSnackbar
import com.dalroza.zenora.feature.onboarding.serverBusinessMessageOrNull
import com.dalroza.zenora.ui.theme.ZenoraBackground
import com.dalroza.zenora.ui.theme.ZenoraCardBorder
import com.dalroza.zenora.ui.theme.ZenoraSerif
import com.dalroza.zenora.ui.theme.ZenoraSurface
import com.dalroza.zenora.ui.theme.ZenoraTextPrimary
import com.dalroza.zenora.ui.theme.ZenoraTextSecondary
import java.util.UUID

/**
 * The chat with Nora: the history loads first, each message streams its reply in, and the
 * remaining chats (or the quota message at zero) stand above the input. An assistant reply can be
 * reported from its row.
 */
@Composable
fun ZenMasterChatScreen(
    api: ZenMasterChatAPI,
    benefitAPI: BenefitAPI,
    remoteAvatarURL: String?,
    onBack: () -> Unit,
    onRecommendation: (ZenMasterRecommendationCategory) -> Unit,
    refreshProfile: () -> Unit,
    reviewMode: Boolean,
    modifier: Modifier = Modifier,
) {
    // The whole conversation in display order: the loaded history first, then the lines sent on
    // this screen.
    val messagesState = remember { mutableStateOf(emptyList<ZenMasterMessage>()) }
    // True from a send until its stream completes. While true, it blocks a second send and any
    // start of a report.
    val sendingState = remember { mutableStateOf(false) }
    // True while a report target lookup or a report submission runs. With no report open, it shows
    // the loading overlay.
    val reportingState = remember { mutableStateOf(false) }
    // Text for the report snackbar; each report step writes a new value.
    val reportFeedbackState = remember { mutableStateOf("") }
    // 0 while no report is open; the id of the reply being reported otherwise.
    val reportMessageIdState = remember { mutableStateOf(0L) }
    // One handle per kind of request, all handed to ZenMasterChatDisposable. refreshBenefit and
    // beginReport cancel their previous request before starting another.
    val historyTaskState = remember { mutableStateOf<APICancellable?>(null) }
    val streamTaskState = remember { mutableStateOf<APICancellable?>(null) }
    val benefitTaskState = remember { mutableStateOf<APICancellable?>(null) }
    val reportTaskState = remember { mutableStateOf<APICancellable?>(null) }
    val reportTargetLookupTaskState = remember { mutableStateOf<APICancellable?>(null) }
    // Only the draft survives recreation; every other holder here uses plain remember.
    var input by rememberSaveable { mutableStateOf("") }
    var loadingHistory by remember { mutableStateOf(true) }
    // Chats left. It is null until the first benefit response and keeps its value when a refresh
    // fails. At 0 it blocks sending and shows the quota message.
    var remaining by remember { mutableStateOf<Int?>(null) }
    var errorMessage by remember { mutableStateOf("") }
    // Messages sent here have no server id yet: they count down from -1 so list keys stay unique.
    var nextLocalId by remember { mutableLongStateOf(-1L) }
    // One id per screen instance, sent with every chat analytics event, so all the events of one
    // visit share it.
    val chatSessionId = remember { UUID.randomUUID().toString() }
    val listState = rememberLazyListState()
    // These strings are read here because the callbacks below run outside composition, where the
    // composable stringResource can't be called.
    val reportWaitMessage = stringResource(R.string.zen_master_report_wait_for_reply)
    val reportUnavailableMessage = stringResource(R.string.zen_master_report_target_unavailable)
    val reportSucceededMessage = stringResource(R.string.zen_master_report_succeeded)
    val reportInvalidMessage = stringResource(R.string.zen_master_report_target_invalid)
    val failedMessage = stringResource(R.string.common_load_failed)
    val quotaExhausted = remaining == 0

    // Cancels any benefit request still running, then stores the remaining count on success. A
    // failure leaves the last count in place.
    fun refreshBenefit() {
        benefitTaskState.value?.cancel()
        benefitTaskState.value = benefitAPI.myBenefits { result ->
            result.onSuccess { remaining = it.remainingFor("nora", "zen_master", "ai_master") }
        }
    }

    fun send() {
        val content = input.trim()
        // Blank input, a second send while a reply streams and a used-up quota send nothing.
        if (content.isEmpty() || sendingState.value || quotaExhausted) return
        input = ""
        errorMessage = ""
        // On the first send, nextLocalId is -1, so the user line gets -1 and the reply gets -2;
        // nextLocalId then moves to -3 for the next pair.
        val replyId = nextLocalId - 1
        // The empty reply line is added at once, so the stream has a row to fill.
        messagesState.value = messagesState.value +
            ZenMasterMessage(nextLocalId, ZenMasterMessageRole.User, content) +
            ZenMasterMessage(replyId, ZenMasterMessageRole.Assistant, "")
        nextLocalId -= 2
        sendingState.value = true
        // MessageIndex counts the user lines after this one was added, history included. The first
        // send on an empty chat therefore logs 1.
        val analytics = mapOf(
            AnalyticsService.Parameter.ChatSessionId to AnalyticsService.Value.Text(chatSessionId),
            AnalyticsService.Parameter.MessageIndex to
                AnalyticsService.Value.Integer(messagesState.value.count { it.role == ZenMasterMessageRole.User }.toLong()),
        )
        // Only the bucket of the text's length is logged, not the text itself.
        AnalyticsService.log(
            AnalyticsService.Event.AiChatMessageSent,
            analytics + (AnalyticsService.Parameter.LengthBucket to AnalyticsService.Value.Text(AnalyticsService.lengthBucket(content.length))),
        )
        // Replaces only the line carrying this send's replyId, so the events of one stream never
        // touch another pair.
        fun updateReply(change: (ZenMasterMessage) -> ZenMasterMessage) {
            messagesState.value = messagesState.value.map { if (it.id == replyId) change(it) else it }
        }
        // Each Text event replaces the reply's content with the event's value rather than
        // appending to it. A Recommendation attaches to the same reply line.
        streamTaskState.value = api.chat(
            content = content,
            onEvent = { event ->
                when (event) {
                    is ZenMasterStreamEvent.Text -> updateReply { it.copy(content = event.value) }
                    is ZenMasterStreamEvent.Recommendation -> updateReply { it.copy(recommendation = event.value) }
                    // Done needs no change, because completion makes the final update.
                    ZenMasterStreamEvent.Done -> Unit
                }
            },
            completion = { result ->
                sendingState.value = false
                result.onSuccess { reply ->
                    updateReply { it.copy(content = reply) }
                    // On success the reply is replaced with the complete text, then logged with
                    // the same session id and index as the send.
                    AnalyticsService.log(AnalyticsService.Event.AiChatResponseDisplayed, analytics)
                }
                result.onFailure { error ->
                    // A reply that never got text is dropped. The quota errors leave the quota
                    // message in place of the count; others show the server's message.
                    messagesState.value = messagesState.value.filterNot { it.id == replyId && it.content.isEmpty() }
                    // Both the quota-exceeded code and the daily-limit code count as quota errors.
                    // Setting remaining to 0 disables the input and shows the quota message.
                    val quotaError = error is APIError.FrontBusiness && (error.code == FrontAPIStatusCode.BenefitQuotaExceeded ||
                        error.code == FrontAPIStatusCode.BenefitDailyLimitExceeded)
                    if (quotaError) remaining = 0 else errorMessage = error.serverBusinessMessageOrNull() ?: failedMessage
                    // The logged error code is the business code's value, or stream_failed for any
                    // other error.
                    AnalyticsService.log(
                        AnalyticsService.Event.AiChatResponseFailed,
                        analytics + (AnalyticsService.Parameter.ErrorCode to
                            AnalyticsService.Value.Text((error as? APIError.FrontBusiness)?.code?.value?.toString() ?: "stream_failed")),
                    )
                }
                // Each reply uses up one chat, so the count here and the profile's are fetched again.
                refreshBenefit()
                refreshProfile()
            },
        )
    }

    // Reports the reply whose id is in reportMessageIdState at call time. Because that id stays
    // above 0, the sheet remains up and shows its submitting state.
    fun submitReport(reason: ZenMasterReportReason, remark: String) {
        reportingState.value = true
        reportTaskState.value = api.report(ZenMasterReportCommand.create(reportMessageIdState.value, reason, remark)) { result ->
            reportingState.value = false
            // A target that the server rejects as invalid is treated as finished, so the sheet
            // closes, with its own message.
            val invalidTarget = (result.exceptionOrNull() as? APIError.FrontBusiness)?.code == FrontAPIStatusCode.ZenMasterReportTargetInvalid
            // Other failures keep the report open so it can be sent again.
            if (result.isSuccess || invalidTarget) reportMessageIdState.value = 0L
            // Every outcome leaves a message: success, an invalid target, or the server's message,
            // which falls back to the load-failed text.
            reportFeedbackState.value = when {
                result.isSuccess -> reportSucceededMessage
                invalidTarget -> reportInvalidMessage
                else -> result.exceptionOrNull()?.serverBusinessMessageOrNull() ?: failedMessage
            }
        }
    }

    // Runs once. The history is prepended, so lines sent before it arrives stay after it. The
    // benefit count is fetched at the same time, without waiting for the history.
    LaunchedEffect(Unit) {
        historyTaskState.value = api.history { result ->
            loadingHistory = false
            result.onSuccess { history -> messagesState.value = history + messagesState.value }
            // A failed history still removes the loading label; sending does not depend on the
            // history.
            result.onFailure { errorMessage = failedMessage }
        }
        refreshBenefit()
    }
    DisposableEffect(Unit) {
        ZenMasterChatDisposable(historyTaskState, streamTaskState, benefitTaskState, reportTaskState, reportTargetLookupTaskState)
    }
    // Follows the conversation to its newest line, also while a reply streams in.
    LaunchedEffect(messagesState.value.size, messagesState.value.lastOrNull()?.content?.length, sendingState.value) {
        // Scrolls to the last item of the list's current layout; with an empty list, nothing
        // happens.
        val count = listState.layoutInfo.totalItemsCount
        if (count > 0) listState.scrollToItem(count - 1)
    }
    // System back goes to onBack, as the top bar's back button does.
    BackHandler(onBack = onBack)

    Box(modifier.fillMaxSize()) {
        Image(
            painter = painterResource(R.drawable.zen_master_chat_background),
            contentDescription = null,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop,
        )
        // These paddings keep the column clear of the status bar, the navigation bar and the
        // keyboard, so the input bar stays above the keyboard.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .statusBarsPadding()
                .navigationBarsPadding()
                .imePadding(),
        ) {
            ZenoraTopBar(
                backContentDescription = stringResource(R.string.zen_master_back),
                onBack = onBack,
                title = stringResource(R.string.wisdom_nora_name),
            )
            // The list takes the height left between the top bar and the input. The history label
            // overlays its center.
            Box(modifier = Modifier.weight(1f).fillMaxWidth()) {
                LazyColumn(
                    state = listState,
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(vertical = 8.dp),
                    content = ZenMasterChatListContent(
                        messagesState, remoteAvatarURL.orEmpty(), onRecommendation, reportWaitMessage, api,
                        reportingState, reportFeedbackState, reportMessageIdState, sendingState,
                        reportTargetLookupTaskState, reportUnavailableMessage,
                    ),
                )
                if (loadingHistory) {
                    Text(
                        text = stringResource(R.string.zen_master_loading_history),
                        color = ZenoraTextSecondary,
                        fontSize = 14.sp,
                        fontFamily = ZenoraSerif,
                        modifier = Modifier.align(Alignment.Center),
                    )
                }
            }
            // Review mode shows no count; the quota message stands in every mode.
            val quotaText = when {
                quotaExhausted -> stringResource(R.string.zen_master_quota_exhausted)
                reviewMode -> null
                else -> remaining?.let { pluralStringResource(R.plurals.wisdom_nora_remaining_value, it, it) }
            }
            // Outside review mode, while remaining is still null, no line is shown.
            quotaText?.let {
                Text(
                    text = it,
                    color = ZenoraTextSecondary,
                    fontSize = 12.sp,
                    fontFamily = ZenoraSerif,
                    textAlign = TextAlign.Center,
                    modifier = Modifier.fillMaxWidth().padding(horizontal = 24.dp),
                )
            }
            // Only the quota disables the field. Sending is also held back for blank text and a
            // running stream, and send() checks those same conditions again for the keyboard
            // action.
            ChatInputBar(
                text = input,
                onTextChange = { input = it },
                onSend = ::send,
                enabled = !quotaExhausted,
                sendEnabled = input.isNotBlank() && !sendingState.value && !quotaExhausted,
            )
        }
        // Visible while reporting is true and the report id is still 0, which is the history
        // lookup in beginReport. During submission the id is set, so the sheet shows progress
        // instead.
        AppLoadingOverlay(
            visible = reportingState.value && reportMessageIdState.value == 0L,
            message = stringResource(R.string.zen_master_report_preparing),
        )
        // Only an id above 0 opens the sheet; dismissing it sets the id back to 0.
        if (reportMessageIdState.value > 0L) {
            ZenMasterReportSheet(
                submitting = reportingState.value,
                onDismiss = { reportMessageIdState.value = 0L },
                onSubmit = ::submitReport,
            )
        }
        // Two separate snackbars, one for chat errors and one for report feedback.
        AppSnackbar(message = errorMessage)
        AppSnackbar(message = reportFeedbackState.value)
    }
}

/**
 * Starts reporting [message]. While a reply streams nothing is reported yet. A reply that has just
 * streamed in has no server id, so the history is fetched again and the matching reply's id is
 * taken from it.
 */
internal fun beginReport(
    reportWaitMessage: String,
    api: ZenMasterChatAPI,
    reportingState: MutableState<Boolean>,
    reportFeedbackState: MutableState<String>,
    reportMessageIdState: MutableState<Long>,
    sendingState: MutableState<Boolean>,
    messagesState: MutableState<List<ZenMasterMessage>>,
    reportTargetLookupTaskState: MutableState<APICancellable?>,
    reportUnavailableMessage: String,
    message: ZenMasterMessage,
) {
    // A running stream blocks reporting, including reports of older replies.
    if (sendingState.value) {
        reportFeedbackState.value = reportWaitMessage
        return
    }
    // An id that is already known opens the sheet without any request.
    message.reportMessageId?.let {
        reportMessageIdState.value = it
        return
    }
    // Sets reporting while the report id is still 0, which shows the preparing overlay.
    reportingState.value = true
    reportTargetLookupTaskState.value?.cancel()
    reportTargetLookupTaskState.value = api.history { result ->
        reportingState.value = false
        // Takes the last history entry for which matchesReportTarget holds for the message. A
        // failed fetch gives null and ends the same way as no match.
        val target = result.getOrNull()?.lastOrNull { it.matchesReportTarget(message) }?.reportMessageId
        if (target == null) {
            reportFeedbackState.value = reportUnavailableMessage
            return@history
        }
        // Stores the id on the local line, so the next report on it skips the lookup.
        messagesState.value = messagesState.value.map { if (it.id == message.id) it.copy(reportMessageId = target) else it }
        reportMessageIdState.value = target
    }
}

/**
 * As an expression, the when over the enum must cover all seven reasons, so a new reason fails to
 * compile until it gets a title.
 */
internal fun reportReasonTitle(reason: ZenMasterReportReason): Int = when (reason) {
    ZenMasterReportReason.Porn -> R.string.zen_master_report_reason_porn
    ZenMasterReportReason.Violence -> R.string.zen_master_report_reason_violence
    ZenMasterReportReason.Political -> R.string.zen_master_report_reason_political
    ZenMasterReportReason.Insult -> R.string.zen_master_report_reason_insult
    ZenMasterReportReason.Privacy -> R.string.zen_master_report_reason_privacy
    ZenMasterReportReason.Irrelevant -> R.string.zen_master_report_reason_irrelevant
    ZenMasterReportReason.Other -> R.string.zen_master_report_reason_other
}

@Composable
private fun ChatInputBar(
    text: String,
    onTextChange: (String) -> Unit,
    onSend: () -> Unit,
    enabled: Boolean,
    sendEnabled: Boolean,
) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 10.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The field grows to at most four lines, and the keyboard shows a Send action that leads
        // to onSend.
        BasicTextField(
            value = text,
            onValueChange = onTextChange,
            modifier = Modifier
                .weight(1f)
                .background(ZenoraSurface, RoundedCornerShape(22.dp))
                .border(1.dp, ZenoraCardBorder, RoundedCornerShape(22.dp))
                .padding(horizontal = 16.dp, vertical = 12.dp),
            enabled = enabled,
            textStyle = TextStyle(color = ZenoraTextPrimary, fontSize = 14.sp, fontFamily = ZenoraSerif),
            maxLines = 4,
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Send),
            keyboardActions = KeyboardActions(onSend = ChatInputBarSendAction(onSend)),
            decorationBox = { inner -> ChatInputBarContent(text)(inner) },
        )
        // The send button dims to 42% alpha and stops taking clicks whenever sendEnabled is false.
        Box(
            modifier = Modifier
                .height(44.dp)
                .alpha(if (sendEnabled) 1f else 0.42f)
                .clip(RoundedCornerShape(22.dp))
                .background(Color(0xFF2F2F2F))
                .clickable(enabled = sendEnabled, role = Role.Button, onClick = onSend)
                .padding(horizontal = 18.dp),
            contentAlignment = Alignment.Center,
        ) {
            Text(text = stringResource(R.string.zen_master_send), color = Color.White, fontSize = 14.sp, fontFamily = ZenoraSerif)
        }
    }
}

/** The report form over the chat: a reason (required) and a remark of up to 500 characters. */
@Composable
private fun ZenMasterReportSheet(
    submitting: Boolean,
    onDismiss: () -> Unit,
    onSubmit: (ZenMasterReportReason, String) -> Unit,
) {
    // The form state lives inside the sheet. The sheet leaves composition when the report closes,
    // so each opening starts with no reason and an empty remark.
    val selectedReason = remember { mutableStateOf<ZenMasterReportReason?>(null) }
    val remark = remember { mutableStateOf("") }
    // Tapping the scrim dismisses the sheet, except while a submission runs.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black.copy(alpha = 0.4f))
            .clickable(interactionSource = remember { MutableInteractionSource() }, indication = null, enabled = !submitting, onClick = onDismiss),
        contentAlignment = Alignment.BottomCenter,
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(topStart = 24.dp, topEnd = 24.dp))
                .background(ZenoraSurface)
                // Taps inside the sheet stay in it.
                .clickable(interactionSource = remember { MutableInteractionSource() }, indication = null) {}
                .navigationBarsPadding()
                .verticalScroll(rememberScrollState())
                .padding(20.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            Text(stringResource(R.string.zen_master_report_eyebrow), color = ZenoraTextSecondary, fontSize = 12.sp, fontFamily = ZenoraSerif)
            Text(
                stringResource(R.string.zen_master_report_title),
                color = ZenoraTextPrimary,
                fontSize = 20.sp,
                fontWeight = FontWeight.SemiBold,
                fontFamily = ZenoraSerif,
            )
            Text(stringResource(R.string.zen_master_report_body), color = ZenoraTextSecondary, fontSize = 14.sp, fontFamily = ZenoraSerif)
            // One selectable row per reason, in enum order; the selected row takes the dark
            // background.
            ZenMasterReportReason.entries.forEach { reason ->
                val selected = selectedReason.value == reason
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(12.dp))
                        .background(if (selected) ZenoraTextPrimary else ZenoraBackground)
                        .selectable(selected = selected, role = Role.RadioButton, onClick = ZenMasterReportReasonSelect(reason, selectedReason)),
                ) {
                    ReportReasonLabel(reason, selected)
                }
            }
            Text(
                stringResource(R.string.zen_master_report_remark_title),
                color = ZenoraTextPrimary,
                fontSize = 15.sp,
                fontWeight = FontWeight.SemiBold,
                fontFamily = ZenoraSerif,
                modifier = Modifier.padding(top = 8.dp),
            )
            Text(stringResource(R.string.zen_master_report_remark_body), color = ZenoraTextSecondary, fontSize = 13.sp, fontFamily = ZenoraSerif)
            Box(modifier = Modifier.fillMaxWidth().border(1.dp, ZenoraCardBorder, RoundedCornerShape(12.dp))) {
                ReportRemarkContent(remark)
            }
            Row(modifier = Modifier.padding(top = 8.dp), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                // Cancel is disabled while submitting, just as the scrim is.
                SheetButton(stringResource(R.string.common_cancel), enabled = !submitting, dark = false, onClick = onDismiss)
                // Submit needs a chosen reason and no running submission, and its label changes
                // while submitting.
                SheetButton(
                    stringResource(if (submitting) R.string.zen_master_report_submitting else R.string.zen_master_report_submit),
                    enabled = selectedReason.value != null && !submitting,
                    dark = true,
                    onClick = ReportSubmitAction(onSubmit, selectedReason, remark),
                )
            }
        }
    }
}

@Composable
private fun RowScope.SheetButton(text: String, enabled: Boolean, dark: Boolean, onClick: () -> Unit) {
    // In RowScope, weight(1f) gives the two buttons equal widths.
    Box(
        modifier = Modifier
            .weight(1f)
            .height(48.dp)
            .alpha(if (enabled) 1f else 0.42f)
            .clip(RoundedCornerShape(24.dp))
            .background(if (dark) Color(0xFF2F2F2F) else ZenoraBackground)
            .clickable(enabled = enabled, role = Role.Button, onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        Text(text = text, color = if (dark) Color.White else ZenoraTextPrimary, fontSize = 15.sp, fontFamily = ZenoraSerif)
    }
}
