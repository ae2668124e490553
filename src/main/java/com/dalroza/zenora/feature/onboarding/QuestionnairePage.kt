/*
 * Lays out one questionnaire question as a progress image and label, an icon, the title, a
 * weighted option list and a Continue button. The number decides the progress image and whether
 * the custom option leaves the normal rows. The options are built by QuestionnaireOptionsBuilder
 * with the selection, the custom text callbacks, a coroutine scope and the list's own state. The
 * page only reports taps and text through its callbacks and never changes selectedIDs itself. Each
 * row is a QuestionnaireOption that shows its selection through opacity, border and an icon.
 */
package com.dalroza.zenora.feature.onboarding

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Lock
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalroza.zenora.R
import com.dalroza.zenora.ui.theme.ZenoraSerif
import com.dalroza.zenora.ui.theme.ZenoraTextPrimary
import com.dalroza.zenora.ui.theme.ZenoraTextSecondary

/**
 * One question of the questionnaire (number 0 is the goal, 1 the transformation). On the goal
 * question the option that takes free text becomes a text field after the others. Continue stays
 * disabled until something is chosen.
 */
@Composable
internal fun QuestionnairePage(
    question: OnboardingQuestion,
    number: Int,
    selectedIDs: Set<String>,
    customText: String,
    onOptionSelected: (OnboardingOption) -> Unit,
    onCustomTextChange: (String) -> Unit,
    onContinue: () -> Unit,
) {
    // Only number 0 counts as the goal question; every other number gets the second progress image
    // and keeps the custom option among the rows.
    val isGoal = number == 0
    // Takes the first option that allows custom text, or null when none does, which also makes
    // customSelected false.
    val customOption = question.options.firstOrNull { it.allowCustom }
    // On the goal question the custom option is filtered out of the rows and passed on separately
    // as customOption.
    val visibleOptions = if (isGoal) question.options.filter { it != customOption } else question.options
    // The list state and the scope are handed to the builder together with the list they belong
    // to.
    val optionListState = rememberLazyListState()
    val coroutineScope = rememberCoroutineScope()
    Column(modifier = Modifier.fillMaxSize().padding(horizontal = 24.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        Image(
            painter = painterResource(if (isGoal) R.drawable.onboarding_progress_step1 else R.drawable.onboarding_progress_step2),
            contentDescription = null,
            modifier = Modifier.padding(top = 20.dp).width(120.dp),
        )
        // The label shows number + 1 out of a fixed total of 2, so number 1 reads as step 2 of 2.
        Text(
            text = stringResource(R.string.onboarding_progress, number + 1, 2),
            modifier = Modifier.padding(top = 8.dp),
            color = ZenoraTextSecondary,
            fontSize = 12.sp,
            fontFamily = ZenoraSerif,
        )
        Image(
            painter = painterResource(R.drawable.onboarding_goal_icon),
            contentDescription = null,
            modifier = Modifier.padding(top = 24.dp).size(40.dp),
        )
        Text(
            text = question.title,
            modifier = Modifier.padding(top = 12.dp),
            color = ZenoraTextPrimary,
            fontSize = 24.sp,
            fontWeight = FontWeight.SemiBold,
            fontFamily = ZenoraSerif,
        )
        // weight(1f) gives the option list the height that is left, which keeps the Continue
        // button at the bottom of the column.
        LazyColumn(
            modifier = Modifier.weight(1f).fillMaxWidth().padding(top = 24.dp),
            state = optionListState,
            verticalArrangement = Arrangement.spacedBy(12.dp),
            content = QuestionnaireOptionsBuilder(
                visibleOptions = visibleOptions,
                isGoal = isGoal,
                customOption = customOption,
                selected = selectedIDs,
                onToggle = onOptionSelected,
                customText = customText,
                onCustomText = onCustomTextChange,
                customSelected = customOption != null && customOption.key in selectedIDs,
                coroutineScope = coroutineScope,
                optionListState = optionListState,
            ),
        )
        // Enabled depends only on selectedIDs being non-empty, so a chosen custom option enables
        // Continue even while its text is empty.
        OnboardingButton(
            text = stringResource(R.string.onboarding_continue),
            enabled = selectedIDs.isNotEmpty(),
            onClick = onContinue,
            modifier = Modifier.padding(vertical = 20.dp),
        )
    }
}

/** One answer row: its icon text, title and subtitle, and the selection mark. */
@Composable
internal fun QuestionnaireOption(
    option: OnboardingOption,
    selected: Boolean,
    showLock: Boolean,
    onClick: () -> Unit,
) {
    // The same shape is used for the clip, the border and the click area, so all of them follow
    // the 16dp corners.
    val shape = RoundedCornerShape(16.dp)
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = 60.dp)
            .clip(shape)
            .background(Color.White.copy(alpha = if (selected) 0.95f else 0.7f))
            .border(if (selected) 1.5.dp else 0.6.dp, ZenoraTextPrimary.copy(alpha = if (selected) 0.8f else 0.2f), shape)
            .clickable(onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The option's icon is drawn as text at 20sp, not as an image resource.
        Text(text = option.icon, fontSize = 20.sp)
        Column(modifier = Modifier.weight(1f).padding(start = 12.dp)) {
            Text(text = option.title, color = ZenoraTextPrimary, fontSize = 16.sp, fontFamily = ZenoraSerif)
            // A row without a subtitle shows only its title.
            option.subtitle?.let {
                Text(text = it, modifier = Modifier.padding(top = 2.dp), color = ZenoraTextSecondary, fontSize = 12.sp, fontFamily = ZenoraSerif)
            }
        }
        // The lock is shown only when the caller passes showLock, and it does not change whether
        // the row can be tapped.
        if (showLock) {
            Icon(
                imageVector = Icons.Rounded.Lock,
                contentDescription = null,
                modifier = Modifier.padding(end = 8.dp).size(16.dp),
                tint = ZenoraTextPrimary.copy(alpha = 0.4f),
            )
        }
        // The mark swaps between the selected and unselected drawables according to the same
        // selected flag.
        Image(
            painter = painterResource(if (selected) R.drawable.onboarding_goal_selected_icon else R.drawable.onboarding_goal_unselected_icon),
            contentDescription = null,
            modifier = Modifier.size(20.dp),
        )
    }
}
