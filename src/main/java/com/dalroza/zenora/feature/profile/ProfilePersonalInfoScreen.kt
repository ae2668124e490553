/*
 * Edits a birth-details draft that the caller owns. Every change goes out through onDraftChange as
 * a copy of the draft, and the screen keeps only which sheet is open, whether a save is running
 * and its error. Gender, birthday and birth time each open a sheet whose local picks are seeded
 * from the draft when it opens and written back only on confirm; the birth place row opens the
 * search page instead. Save sends the draft through AuthSessionManager.updateCurrentUser and keeps
 * the request handle for the dispose effect. WheelColumn is a snapping scroll picker that reports
 * its settled value and its scroll activity separately.
 */
package com.dalroza.zenora.feature.profile

import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.snapping.rememberSnapFlingBehavior
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalroza.zenora.R
import com.dalroza.zenora.core.auth.AuthSessionManager
import com.dalroza.zenora.core.designsystem.ZenoraCard
import com.dalroza.zenora.core.networking.APICancellable
import com.dalroza.zenora.core.ui.AppErrorBanner
import com.dalroza.zenora.core.ui.AppLoadingOverlay
import com.dalroza.zenora.core.user.UserBirthTime
import com.dalroza.zenora.core.user.UserBirthday
import com.dalroza.zenora.ui.theme.ZenoraBackground
import com.dalroza.zenora.ui.theme.ZenoraSerif
import com.dalroza.zenora.ui.theme.ZenoraTextSecondary
import java.time.YearMonth
import java.util.Calendar
import kotlinx.coroutines.flow.drop

/**
 * The personal (birth) details: gender, birthday and birth time are picked in sheets, the birth
 * place on the search page. Changes go to the caller's draft; Save sends the draft and goes back.
 */
@Composable
fun ProfilePersonalInfoScreen(
    sessionManager: AuthSessionManager,
    draft: ProfilePersonalInfoDraft,
    onDraftChange: (ProfilePersonalInfoDraft) -> Unit,
    onOpenBirthLocationSearch: () -> Unit,
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Error texts are resolved here, during composition, because stringResource is composable and
    // cannot be called from the completion handler.
    val networkError = stringResource(R.string.auth_error_network)
    val timeoutError = stringResource(R.string.auth_error_timeout)
    val unknownError = stringResource(R.string.auth_error_unknown)
    // Which sheet is open; null means none. Each sheet's local state lives inside that sheet's
    // branch of the when below.
    val editSheet = remember { mutableStateOf<PersonalEditSheet?>(null) }
    val busy = remember { mutableStateOf(false) }
    val error = remember { mutableStateOf<String?>(null) }
    // Holds the current save request; the dispose effect gets this holder rather than a value, so
    // it sees whichever request was stored last.
    val request = remember { mutableStateOf<APICancellable?>(null) }
    // Keyed on Unit, so it is set up once and its dispose step runs only when the screen leaves
    // composition.
    DisposableEffect(Unit) { RequestCancelOnDispose(request) }

    // One save at a time; success leaves through onBack, failure shows its message.
    fun save() {
        // This guard and the disabled Save button keep a second tap or a retry from starting an
        // overlapping update.
        if (busy.value) return
        busy.value = true
        error.value = null
        // All four draft fields are sent together on each save, whether or not they changed.
        request.value = sessionManager.updateCurrentUser(
            birthday = draft.birthday,
            birthTime = draft.birthTime,
            gender = draft.gender,
            birthLocation = draft.birthLocation,
            completion = ProfileUpdateResultHandler(busy, onBack, networkError, timeoutError, unknownError, error),
        )
    }

    Box(modifier = modifier.fillMaxSize().background(ZenoraBackground)) {
        LazyColumn(modifier = Modifier.fillMaxSize().statusBarsPadding().navigationBarsPadding()) {
            item {
                with(ProfileSecondaryTopBarItem(onBack, stringResource(R.string.profile_personal_info_title))) { Content() }
            }
            item {
                Text(
                    text = stringResource(R.string.profile_personal_info_hint),
                    modifier = Modifier.padding(start = 24.dp, top = 12.dp, end = 24.dp),
                    color = ZenoraTextSecondary,
                    fontSize = 14.sp,
                    fontFamily = ZenoraSerif,
                )
                ZenoraCard(
                    shape = RoundedCornerShape(16.dp),
                    modifier = Modifier.fillMaxWidth().padding(start = 20.dp, top = 16.dp, end = 20.dp),
                ) {
                    Column {
                        EditRow(stringResource(R.string.profile_edit_gender), SetEditSheetGender(editSheet), 56.dp) { GenderValueText(draft) }
                        EditSeparator()
                        EditRow(stringResource(R.string.profile_edit_birthday), SetEditSheetBirthday(editSheet), 56.dp) { BirthdayValueText(draft) }
                        EditSeparator()
                        EditRow(stringResource(R.string.profile_edit_birth_time), SetEditSheetBirthTime(editSheet), 56.dp) { BirthTimeValueText(draft) }
                        EditSeparator()
                        // BirthPlaceText(draft) returns a composable that is then invoked, unlike
                        // the three value texts above it.
                        EditRow(stringResource(R.string.profile_edit_birth_location), onOpenBirthLocationSearch, 56.dp) { BirthPlaceText(draft)() }
                    }
                }
                Box(modifier = Modifier.padding(start = 20.dp, top = 32.dp, end = 20.dp, bottom = 24.dp)) {
                    // Disabled while a save runs, matching the guard at the top of save.
                    SheetButton(stringResource(R.string.profile_personal_info_save), enabled = !busy.value, onClick = ::save)
                }
            }
        }
        // A non-null error shows the banner over the list; retry calls save again with the current
        // draft.
        error.value?.let {
            AppErrorBanner(message = it, retryTitle = stringResource(R.string.common_retry), onRetry = ::save)
        }
        AppLoadingOverlay(visible = busy.value, message = stringResource(R.string.common_loading))
    }

    // Each sheet closes itself on confirm after handing its value to the draft.
    val close = { setEditSheet(editSheet, null) }
    // Each branch's remember calls belong to that branch, so leaving it drops them. Every time a
    // sheet opens, its picks are seeded afresh from the draft, and closing without confirming
    // discards them.
    when (editSheet.value) {
        PersonalEditSheet.Gender -> {
            val selected = remember { mutableStateOf(draft.gender) }
            ProfileSheet(stringResource(R.string.profile_gender_sheet_title), close, genderEditSheetInsets) {
                GenderEditSheetOptions(selected)
                SheetButton(stringResource(R.string.common_confirm), onClick = GenderConfirmAction({ onDraftChange(draft.copy(gender = it)); close() }, selected))
            }
        }
        PersonalEditSheet.Birthday -> {
            val now = remember { Calendar.getInstance() }
            // With no birthday in the draft, the wheels start thirty years before the current
            // year, on 1 January.
            val year = remember { mutableStateOf(draft.birthday?.year ?: (now.get(Calendar.YEAR) - 30)) }
            val month = remember { mutableStateOf(draft.birthday?.month ?: 1) }
            val day = remember { mutableStateOf(draft.birthday?.day ?: 1) }
            val activeWheelCount = remember { mutableIntStateOf(0) }
            // Days per month follow the chosen year and month, leap years included: February 2024
            // gives 29 and February 2023 gives 28.
            val maxDay = YearMonth.of(year.value, month.value).lengthOfMonth()
            // Only the shown and confirmed day is clamped; day itself keeps its value. Picking 31
            // and then February 2023 shows and confirms 28 while day still holds 31, so switching
            // back to a 31-day month brings 31 back.
            val selectedDay = day.value.coerceAtMost(maxDay)
            val onConfirm = { birthday: UserBirthday -> onDraftChange(draft.copy(birthday = birthday)); close() }
            ProfileSheet(stringResource(R.string.profile_birthday_sheet_title), close, { birthdayEditSheetWindowInsets() }) {
                BirthdayWheelEditor(activeWheelCount, now, maxDay, selectedDay, year, month, day)
                // Confirm stays disabled while activeWheelCount is above zero, so the value it
                // hands on comes from wheels that have come to rest.
                SheetButton(
                    stringResource(R.string.common_confirm),
                    enabled = activeWheelCount.intValue == 0,
                    onClick = birthdayConfirmAction(onConfirm, selectedDay, year, month),
                )
            }
        }
        PersonalEditSheet.BirthTime -> {
            // Maps the stored 24-hour hour onto the 12-hour wheels: 0 gives 12 AM, 12 gives 12 PM
            // and 15 gives 3 PM. With no birth time, the wheels start at 12 PM, minute 0.
            val hour = draft.birthTime?.hour ?: 12
            val hour12 = remember { mutableStateOf((hour % 12).takeIf { it != 0 } ?: 12) }
            val minute = remember { mutableStateOf(draft.birthTime?.minute ?: 0) }
            val period = remember { mutableStateOf(if (hour >= 12) "PM" else "AM") }
            val activeWheelCount = remember { mutableIntStateOf(0) }
            val onConfirm = { birthTime: UserBirthTime -> onDraftChange(draft.copy(birthTime = birthTime)); close() }
            ProfileSheet(stringResource(R.string.profile_birth_time_sheet_title), close, { BirthTimeEditSheetInsets() }) {
                BirthTimeWheelsRow(activeWheelCount, hour12, minute, period)
                SheetButton(
                    stringResource(R.string.common_confirm),
                    enabled = activeWheelCount.intValue == 0,
                    onClick = BirthTimeConfirmAction(onConfirm, hour12, period, minute),
                )
            }
        }
        // No sheet is open, so nothing more is composed.
        null -> Unit
    }
}

/**
 * A wheel of values: the row in the middle is the selection, handed to onSelect when a scroll
 * stops; onActivity hears each scroll start (true) and stop (false).
 */
@Composable
internal fun <T> WheelColumn(
    items: List<T>,
    selected: T,
    label: (T) -> String,
    onSelect: (T) -> Unit,
    onActivity: (Boolean) -> Unit,
    modifier: Modifier = Modifier,
) {
    // A selected value that is not in items gives index -1, which is raised to 0, so the wheel
    // starts on the first row.
    val listState = rememberLazyListState(initialFirstVisibleItemIndex = items.indexOf(selected).coerceAtLeast(0))
    // With a 64dp inset above and below the 44dp rows, the first visible row is the centred one.
    val centeredIndex = remember(listState) {
        // derivedStateOf recomputes as the list scrolls but notifies readers only when the
        // resulting index changes.
        derivedStateOf {
            // Half the first visible row's size in pixels, or 0 before layout. With 44dp rows on a
            // 2x screen, halfRow is 44 px, and a scroll offset of 50 px moves the centre to the
            // next row; the clamp keeps the index within the list and yields 0 for an empty one.
            val halfRow = listState.layoutInfo.visibleItemsInfo.firstOrNull()?.size?.div(2) ?: 0
            (listState.firstVisibleItemIndex + if (listState.firstVisibleItemScrollOffset > halfRow) 1 else 0)
                .coerceIn(0, (items.size - 1).coerceAtLeast(0))
        }
    }
    // Lets the long-running collector call the newest callbacks without restarting the effect when
    // the caller passes new lambdas.
    val currentOnSelect = rememberUpdatedState(onSelect)
    val currentActivity = rememberUpdatedState(onActivity)
    // Restarts when items change, so the collector always reads against the current list.
    LaunchedEffect(listState, items) {
        // The first value is the resting state, not a scroll.
        snapshotFlow(ScrollInProgressProvider(listState)).drop(1)
            .collect(WheelCenteredIndexCollector(items, currentActivity, currentOnSelect, centeredIndex))
    }
    // label is cast to the untyped form that WheelItemContent takes.
    @Suppress("UNCHECKED_CAST")
    val rowContent = WheelItemContent(items, items, centeredIndex, label as (Any?) -> String)
    // 172dp is 64 + 44 + 64, so the viewport holds one row between the two paddings, and the snap
    // fling settles every scroll on a row boundary.
    LazyColumn(
        modifier = modifier.height(172.dp),
        state = listState,
        contentPadding = PaddingValues(vertical = 64.dp),
        flingBehavior = rememberSnapFlingBehavior(listState),
    ) {
        items(count = items.size, contentType = WheelItemContentTypeAt(WheelItemDefaultKey, items)) { index ->
            with(rowContent) { invoke(index) }
        }
    }
}

/**
 * Gender codes: 1 is male and 2 is female; null or any other number reads as unset.
 */
@Composable
internal fun Int?.genderText(): String = stringResource(
    when (this) {
        1 -> R.string.profile_gender_male
        2 -> R.string.profile_gender_female
        else -> R.string.profile_edit_unset
    },
)

/**
 * Passing null closes the sheet; the close action shared by every sheet does this.
 */
internal fun setEditSheet(editSheet: MutableState<PersonalEditSheet?>, sheet: PersonalEditSheet?) {
    editSheet.value = sheet
}
