/*
 * Compose screens for the birth-detail steps of onboarding: the date, the time, the gender and the
 * birthplace, plus the screens shown while the analysis runs and when it fails. The date, time and
 * gender pages get their current value from the caller and report each edit through callbacks, and
 * they place their inputs inside the shared heading-and-content column. Their Continue buttons
 * check the value the caller holds, not local input, so an edit counts only once the caller stores
 * it. The location page instead reads OnboardingUiState and sends typing, searches, picks,
 * Continue and Skip straight to OnboardingFlowController.
 */
package com.dalroza.zenora.feature.onboarding

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DisplayMode
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Text
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalroza.zenora.R
import com.dalroza.zenora.core.user.UserBirthTime
import com.dalroza.zenora.feature.auth.AuthTitle
import com.dalroza.zenora.core.user.UserBirthday
import com.dalroza.zenora.ui.theme.ZenoraSerif
import com.dalroza.zenora.ui.theme.ZenoraTextPrimary
import com.dalroza.zenora.ui.theme.ZenoraTextSecondary
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneOffset
import kotlinx.coroutines.delay

/** The layout shared by the birth pages: heading, the page's input, then its actions at the foot. */
@Composable
private fun BirthDetailPage(title: String, subtitle: String, content: @Composable ColumnScope.() -> Unit) {
    // The content lambda runs in this Column's scope, so a page can give its input or a Spacer
    // Modifier.weight(1f) and push its buttons to the bottom of the screen.
    Column(
        modifier = Modifier.fillMaxSize().padding(horizontal = 24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        AuthTitle(text = title, subtitle = subtitle, modifier = Modifier.padding(top = 40.dp, bottom = 24.dp))
        content()
    }
}

/** The birth date, picked from a calendar or typed; it starts 18 years back when none is set yet. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun BirthDatePage(value: UserBirthday?, onValueChange: (UserBirthday) -> Unit, onContinue: () -> Unit) {
    // The birthday here only seeds the picker: rememberDatePickerState uses its initial values on
    // first composition only, so a later change to value does not reset the calendar.
    val initial = value ?: defaultOnboardingBirthday()
    // The date becomes the epoch millis of its UTC midnight; for example 2000-03-15 gives 11031
    // days × 86,400,000 = 953,078,400,000.
    val pickerState = rememberDatePickerState(
        initialSelectedDateMillis = LocalDate.of(initial.year, initial.month, initial.day).atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli(),
        initialDisplayMode = DisplayMode.Input,
    )
    // The picker works in UTC midnights, so the date is read back in UTC.
    LaunchedEffect(pickerState.selectedDateMillis) {
        // The effect restarts whenever the selection changes. A null selection, as when the typed
        // input is cleared or incomplete, publishes nothing, so the caller keeps the last valid
        // birthday.
        val date = pickerState.selectedDateMillis?.let { Instant.ofEpochMilli(it).atZone(ZoneOffset.UTC).toLocalDate() } ?: return@LaunchedEffect
        // This also runs on first composition with the seeded date, so even the default birthday
        // is published at once, which makes value non-null and enables Continue.
        onValueChange(UserBirthday(date.year, date.monthValue, date.dayOfMonth))
    }
    BirthDetailPage(stringResource(R.string.onboarding_birth_date_title), stringResource(R.string.onboarding_birth_date_subtitle)) {
        // weight(1f) gives the picker all the height the button leaves free.
        DatePicker(
            state = pickerState,
            modifier = Modifier.weight(1f),
            title = { Text(text = stringResource(R.string.onboarding_select_date), modifier = Modifier.padding(start = 24.dp, top = 16.dp)) },
        )
        // Enabled depends on the caller's value rather than the picker, so it turns on only after
        // the caller has stored a published date.
        OnboardingButton(
            text = stringResource(R.string.onboarding_continue),
            enabled = value != null,
            onClick = onContinue,
            modifier = Modifier.padding(vertical = 20.dp),
        )
    }
}

/**
 * The birth time on a 12-hour clock. Only an hour of 1-12 with a minute of 0-59 makes a time;
 * anything else clears it, and Continue waits for a valid one. Skip moves on without a time.
 */
@Composable
internal fun BirthTimePage(value: UserBirthTime?, onValueChange: (UserBirthTime?) -> Unit, onContinue: () -> Unit, onSkip: () -> Unit) {
    // A 24-hour value is shown on the 12-hour clock: hour 0 shows "12" (AM), 15 shows "3", 12
    // shows "12". With no value the field starts empty. Without remember keys, a later change to
    // value does not refill these fields.
    var hourText by remember { mutableStateOf(value?.let { (if (it.hour % 12 == 0) 12 else it.hour % 12).toString() }.orEmpty()) }
    // Minutes are zero-padded, so minute 5 shows as "05".
    var minuteText by remember { mutableStateOf(value?.let { "%02d".format(it.minute) }.orEmpty()) }
    // Hours 12-23 start on PM; 0-11, or no value at all, start on AM.
    var isPm by remember { mutableStateOf((value?.hour ?: 0) >= 12) }
    // Each handler updates its own state first and then calls this, so publish reads the new text
    // or AM/PM choice, not the previous one.
    fun publish() {
        val hour = hourText.toIntOrNull()
        val minute = minuteText.toIntOrNull()
        // A null hour or minute fails its range check, so the !! calls are reached only with
        // numbers. For example "7", "30" and PM pass (7, 30, true), while "13", "60" or an empty
        // field publish null and disable Continue.
        onValueChange(if (hour in 1..12 && minute in 0..59) onboardingBirthTimeFrom12Hour(hour!!, minute!!, isPm) else null)
    }
    BirthDetailPage(stringResource(R.string.onboarding_birth_time_title), stringResource(R.string.onboarding_birth_time_subtitle)) {
        Text(text = stringResource(R.string.onboarding_select_time), color = ZenoraTextSecondary, fontSize = 14.sp, fontFamily = ZenoraSerif)
        Row(modifier = Modifier.padding(top = 16.dp), verticalAlignment = Alignment.CenterVertically) {
            // Only digits are kept, and only the first two: pasting "1a234" leaves "12". A
            // single-digit minute such as "7" is accepted as 7 without padding.
            OnboardingNumberField(hourText, { hourText = it.filter(Char::isDigit).take(2); publish() })
            Text(text = ":", modifier = Modifier.padding(horizontal = 10.dp), color = ZenoraTextPrimary, fontSize = 24.sp)
            OnboardingNumberField(minuteText, { minuteText = it.filter(Char::isDigit).take(2); publish() })
        }
        Row(modifier = Modifier.padding(top = 20.dp), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            // Each pair holds the isPm flag and its label. The pill whose flag equals isPm is
            // drawn selected, and a tap republishes the time with the new half of the day.
            listOf(false to R.string.onboarding_birth_time_am, true to R.string.onboarding_birth_time_pm).forEach { (pm, label) ->
                OnboardingChoice(stringResource(label), isPm == pm, Modifier.width(96.dp)) { isPm = pm; publish() }
            }
        }
        Spacer(modifier = Modifier.weight(1f))
        // Continue reads the caller's value, so it stays disabled until publish has sent a
        // complete time and the caller has stored it.
        OnboardingButton(text = stringResource(R.string.onboarding_continue), enabled = value != null, onClick = onContinue)
        SkipButtonItem(onSkip = onSkip)
    }
}

/** Male (1) or female (2); the draft starts with 1, so Continue is always ready. */
@Composable
internal fun GenderPage(selectedID: Int, onSelected: (Int) -> Unit, onContinue: () -> Unit) {
    BirthDetailPage(stringResource(R.string.onboarding_gender_title), stringResource(R.string.onboarding_gender_subtitle)) {
        // A selectedID other than 1 or 2 leaves both pills unselected. Tapping a pill only reports
        // its id; the highlight changes when the caller passes that id back.
        listOf(1 to R.string.profile_gender_male, 2 to R.string.profile_gender_female).forEach { (id, label) ->
            OnboardingChoice(stringResource(label), selectedID == id, Modifier.fillMaxWidth().padding(top = 12.dp)) { onSelected(id) }
        }
        Spacer(modifier = Modifier.weight(1f))
        // Continue is enabled at all times here, whatever selectedID holds.
        OnboardingButton(text = stringResource(R.string.onboarding_continue), enabled = true, onClick = onContinue, modifier = Modifier.padding(vertical = 20.dp))
    }
}

/**
 * The birthplace: a search by name, whose results can be picked when they carry a usable place
 * and time zone. Continue needs a picked place; Skip goes on without one.
 */
@Composable
internal fun LocationPage(state: OnboardingUiState, controller: OnboardingFlowController) {
    // The focus manager is handed to the click handler of each search result.
    val focusManager = LocalFocusManager.current
    // This page builds its own heading, with a help icon beside the subtitle, instead of using the
    // shared birth-page layout.
    Column(modifier = Modifier.fillMaxSize().padding(horizontal = 24.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        Text(
            text = stringResource(R.string.onboarding_location_title),
            modifier = Modifier.padding(top = 40.dp),
            color = ZenoraTextPrimary,
            fontSize = 26.sp,
            fontWeight = FontWeight.SemiBold,
            fontFamily = ZenoraSerif,
        )
        Row(modifier = Modifier.padding(top = 10.dp, bottom = 20.dp), verticalAlignment = Alignment.CenterVertically) {
            Image(painter = painterResource(R.drawable.onboarding_birth_location_help_question), contentDescription = null, modifier = Modifier.size(16.dp))
            Text(
                text = stringResource(R.string.onboarding_location_subtitle),
                modifier = Modifier.padding(start = 6.dp),
                color = ZenoraTextSecondary,
                fontSize = 15.sp,
                fontFamily = ZenoraSerif,
                textAlign = TextAlign.Center,
            )
        }
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(52.dp)
                .background(Color.White.copy(alpha = 0.8f), RoundedCornerShape(16.dp))
                .border(0.6.dp, ZenoraTextPrimary.copy(alpha = 0.2f), RoundedCornerShape(16.dp))
                .padding(horizontal = 14.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Canvas(modifier = Modifier.size(20.dp), onDraw = SearchIconDrawer)
            // The field shows state.locationQuery, and each keystroke goes to setLocationQuery, so
            // the text changes only when the controller updates the state. The keyboard's Search
            // key calls searchLocation directly.
            BasicTextField(
                value = state.locationQuery,
                onValueChange = controller::setLocationQuery,
                modifier = Modifier.weight(1f).padding(horizontal = 10.dp),
                textStyle = TextStyle(color = ZenoraTextPrimary, fontSize = 16.sp, fontFamily = ZenoraSerif),
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
                keyboardActions = KeyboardActions(onSearch = { controller.searchLocation() }),
                singleLine = true,
                cursorBrush = SolidColor(ZenoraTextPrimary),
                decorationBox = { innerTextField ->
                    if (state.locationQuery.isEmpty()) {
                        // The placeholder is drawn only while the query is empty. innerTextField
                        // is still drawn after it, so the cursor stays visible.
                        Text(text = stringResource(R.string.onboarding_location_placeholder), color = ZenoraTextPrimary.copy(alpha = 0.34f), fontSize = 16.sp, fontFamily = ZenoraSerif)
                    }
                    innerTextField()
                },
            )
            // The clear icon appears only when there is text. Tapping it sets the query to ""
            // through the controller, just as typing would.
            if (state.locationQuery.isNotEmpty()) {
                Canvas(modifier = Modifier.size(18.dp).clickable { controller.setLocationQuery("") }, onDraw = OnboardingClearIconDrawer)
            }
            // The Search label reacts only to a non-blank query while no search is running: "   "
            // does nothing, and a second tap during a search is ignored.
            Text(
                text = stringResource(R.string.onboarding_search),
                modifier = Modifier
                    .padding(start = 10.dp)
                    .clickable(enabled = state.locationQuery.isNotBlank() && !state.geoSearching) { controller.searchLocation() },
                color = ZenoraTextPrimary,
                fontSize = 15.sp,
                fontFamily = ZenoraSerif,
            )
        }
        // This loading line is shown in addition to the results list below, which keeps whatever
        // state.geoResults currently holds.
        if (state.geoSearching) {
            Text(text = stringResource(R.string.common_loading), modifier = Modifier.padding(top = 16.dp), color = ZenoraTextSecondary, fontFamily = ZenoraSerif)
        }
        // weight(1f) lets the results take the height between the search row and the buttons, and
        // the list scrolls inside that space.
        LazyColumn(modifier = Modifier.weight(1f).fillMaxWidth().padding(top = 12.dp)) {
            items(state.geoResults) { item ->
                // Results without a usable place or time zone are shown dimmed and can't be picked.
                val valid = item.birthLocation() != null
                // An item without a usable birthLocation is drawn at 0.4 alpha. The valid flag is
                // passed to rememberSuggestionClick along with the item, the controller and the
                // focus manager.
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .alpha(if (valid) 1f else 0.4f)
                        .clickable(onClick = rememberSuggestionClick(item, controller, focusManager, valid))
                        .padding(vertical = 12.dp, horizontal = 4.dp),
                ) {
                    // Each row shows the result's name, with its address in smaller, secondary
                    // text below it.
                    Text(text = item.name, color = ZenoraTextPrimary, fontSize = 16.sp, fontFamily = ZenoraSerif)
                    Text(text = item.address, color = ZenoraTextSecondary, fontSize = 12.sp, fontFamily = ZenoraSerif)
                }
            }
        }
        // Continue needs a place already stored in the draft, no search running and no blocking
        // work. For example, starting a new search after picking a place disables it until the
        // search ends.
        OnboardingButton(
            text = stringResource(R.string.onboarding_continue),
            enabled = state.draft.birthLocation != null && !state.geoSearching && !state.blocking,
            onClick = controller::continueBirthLocation,
        )
        // Skip calls the controller directly; nothing on this page clears the query or the results
        // first.
        SkipButtonItem(onSkip = controller::skipBirthLocation)
    }
}

/** Shown while the birth details are saved and read; its lines follow the 4.8 s of the step. */
@Composable
internal fun AnalysisLoadingPage() {
    // Three lines are shown in turn; the index into this list is the only changing state on the
    // page.
    val stages = listOf(R.string.onboarding_analysis_analyzing, R.string.onboarding_analysis_understanding, R.string.onboarding_analysis_creating)
    // Plain remember, not saved, so leaving and re-entering composition restarts at the first
    // line.
    var stage by remember { mutableIntStateOf(0) }
    // Keyed on Unit, the loop runs once per entry into composition: stage becomes 1 after 1.6 s
    // and 2 after 3.2 s, then the last line stays.
    LaunchedEffect(Unit) {
        // The bound is lastIndex (2), so stage never goes past the end of the list and
        // stages[stage] below always finds an entry.
        while (stage < stages.lastIndex) {
            delay(1_600L)
            stage++
        }
    }
    Column(
        modifier = Modifier.fillMaxSize().padding(horizontal = 32.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        AuthTitle(text = stringResource(R.string.onboarding_analysis_loading_title), subtitle = stringResource(R.string.onboarding_analysis_loading_body))
        Text(text = stringResource(stages[stage]), modifier = Modifier.padding(top = 28.dp), color = ZenoraTextPrimary.copy(alpha = 0.7f), fontSize = 14.sp, fontFamily = ZenoraSerif)
    }
}

/** Shown when the analysis failed; the flow's error banner carries the message and the retry. */
@Composable
internal fun AnalysisFailurePage() {
    // The page reuses the loading title and shows only the common load-failed text as its
    // subtitle.
    CenterMessagePage(title = stringResource(R.string.onboarding_analysis_loading_title), subtitle = stringResource(R.string.common_load_failed))
}

/**
 * A fixed 72 × 56 dp single-line field with a number keyboard. It does no filtering itself: the
 * time page strips non-digits and cuts input to two characters before storing it.
 */
@Composable
private fun OnboardingNumberField(value: String, onValueChange: (String) -> Unit) {
    // The 14 dp top padding lowers the single line of 22 sp text inside the 56 dp box, because
    // BasicTextField does not centre its text vertically.
    BasicTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = Modifier
            .width(72.dp)
            .height(56.dp)
            .background(Color.White.copy(alpha = 0.8f), RoundedCornerShape(16.dp))
            .border(0.6.dp, ZenoraTextPrimary.copy(alpha = 0.2f), RoundedCornerShape(16.dp))
            .padding(top = 14.dp),
        textStyle = TextStyle(color = ZenoraTextPrimary, fontSize = 22.sp, fontFamily = ZenoraSerif, textAlign = TextAlign.Center),
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
        singleLine = true,
        cursorBrush = SolidColor(ZenoraTextPrimary),
    )
}

/** A selectable pill, filled dark while selected. */
@Composable
private fun OnboardingChoice(text: String, selected: Boolean, modifier: Modifier, onClick: () -> Unit) {
    // The padding comes after clickable, so the whole pill, padding included, takes the tap. The
    // selected state changes both the fill and the text colour.
    Text(
        text = text,
        modifier = modifier
            .background(if (selected) Color(0xFF313131) else Color.White.copy(alpha = 0.8f), RoundedCornerShape(24.dp))
            .border(0.6.dp, ZenoraTextPrimary.copy(alpha = 0.2f), RoundedCornerShape(24.dp))
            .clickable(onClick = onClick)
            .padding(vertical = 14.dp),
        color = if (selected) Color.White else ZenoraTextPrimary,
        fontSize = 16.sp,
        fontFamily = ZenoraSerif,
        textAlign = TextAlign.Center,
    )
}
