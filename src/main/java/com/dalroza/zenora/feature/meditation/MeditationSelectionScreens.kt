/*
 * Compose screens for two steps of meditation setup: picking a mood from a grid of cards, then
 * picking a reason from a list. The mood screen keeps no state. It reports the tapped
 * MeditationMood through onMoodSelected, or null when the user skips. The reason screen receives
 * that mood and returns it unchanged, together with a reason string, through onReasonSelected.
 * Both screens use the same background box, round close button and translucent SelectionCard
 * surface. The reason screen owns the typed "other" text, the list state, a coroutine scope and
 * the focus manager, and passes all of them to ReasonListContent, which fills the list.
 */
package com.dalroza.zenora.feature.meditation

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.dalroza.zenora.R
import com.dalroza.zenora.core.ui.WindowSoftInputResizeEffect
import com.dalroza.zenora.ui.theme.ZenoraTextPrimary
import com.dalroza.zenora.ui.theme.ZenoraTextSecondary

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Renders a card for every MeditationMood entry and a skip link, then hands the choice straight to
 * the caller.
 */
@Composable
fun MeditationMoodSelectionScreen(
    onClose: () -> Unit,
    onMoodSelected: (MeditationMood?) -> Unit,
    modifier: Modifier = Modifier
) {
    MeditationSelectionBackground(modifier = modifier) {
        // Status and navigation bar padding keep the close button at the top and the skip link at
        // the bottom clear of the system bars.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .statusBarsPadding()
                .navigationBarsPadding()
        ) {
            MeditationCloseButton(
                onClick = onClose,
                iconTint = ZenoraTextPrimary
            )
            Text(
                text = stringResource(R.string.meditation_mood_question),
                modifier = Modifier.padding(start = 20.dp, end = 20.dp, top = 18.dp),
                color = ZenoraTextPrimary,
                fontSize = 24.sp,
                fontWeight = FontWeight.SemiBold
            )
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = 20.dp, end = 20.dp, top = 20.dp),
                verticalArrangement = Arrangement.spacedBy(16.dp)
            ) {
                // chunked(2) places moods two to a row in declaration order. With an odd count,
                // the last row holds one card, and because its weight is the only one in that row,
                // it stretches across the full width.
                MeditationMood.entries.chunked(2).forEach { rowMoods ->
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(15.dp),
                        verticalAlignment = Alignment.Top
                    ) {
                        // weight(1f) splits the row evenly between the two cards, after the 15dp
                        // gap is taken out.
                        rowMoods.forEach { mood ->
                            MoodCard(
                                mood = mood,
                                onClick = { onMoodSelected(mood) },
                                modifier = Modifier.weight(1f)
                            )
                        }
                    }
                }
            }
            // Skip passes no mood, which the reason route receives as "none".
            Text(
                text = stringResource(R.string.meditation_skip),
                modifier = Modifier
                    .align(Alignment.CenterHorizontally)
                    .padding(top = 24.dp)
                    .clip(RoundedCornerShape(16.dp))
                    .clickable { onMoodSelected(null) }
                    .padding(horizontal = 18.dp, vertical = 7.dp),
                color = ZenoraTextPrimary.copy(alpha = 0.78f),
                fontSize = 14.sp
            )
        }
    }
}

/**
 * The mood argument is not shown on this screen. It only travels back through onReasonSelected, so
 * a skipped mood stays null here.
 */
@Composable
fun MeditationReasonSelectionScreen(
    mood: MeditationMood?,
    onClose: () -> Unit,
    onReasonSelected: (MeditationMood?, String?) -> Unit,
    modifier: Modifier = Modifier
) {
    // Called before the list that relies on imePadding, on every composition of this screen.
    WindowSoftInputResizeEffect()
    val focusManager = LocalFocusManager.current
    // The list state and coroutine scope are created here so they survive recomposition, then
    // handed to ReasonListContent.
    val listState = rememberLazyListState()
    val coroutineScope = rememberCoroutineScope()
    // The typed other-reason text starts empty. Because it uses remember rather than
    // rememberSaveable, it is lost when the screen leaves composition or the activity is
    // recreated.
    val otherReason = remember { mutableStateOf("") }
    MeditationSelectionBackground(modifier = modifier) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .statusBarsPadding()
                .navigationBarsPadding()
        ) {
            MeditationCloseButton(
                onClick = onClose,
                iconTint = ZenoraTextPrimary
            )
            Text(
                text = stringResource(R.string.meditation_reason_question),
                modifier = Modifier.padding(start = 20.dp, end = 20.dp, top = 18.dp),
                color = ZenoraTextPrimary,
                fontSize = 24.sp,
                fontWeight = FontWeight.SemiBold
            )
            // fillMaxSize takes the height left under the header. imePadding shrinks the viewport
            // by the keyboard height, so the last items can still scroll above the keyboard, and
            // the 24dp bottom padding sits below them.
            LazyColumn(
                state = listState,
                modifier = Modifier
                    .fillMaxSize()
                    .imePadding(),
                contentPadding = PaddingValues(start = 20.dp, top = 20.dp, end = 20.dp, bottom = 24.dp),
                verticalArrangement = Arrangement.spacedBy(16.dp)
            ) {
                // ReasonListContent returns a function that takes a LazyListScope. Calling it with
                // this adds its items to this list.
                ReasonListContent(onReasonSelected, mood, otherReason, coroutineScope, listState, focusManager)(this)
            }
        }
    }
}

/**
 * A plain full-size Box with no fill of its own, so whatever is drawn behind the screen stays
 * visible.
 */
@Composable
private fun MeditationSelectionBackground(
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit
) {
    Box(modifier = modifier.fillMaxSize()) {
        content()
    }
}

/**
 * A null iconTint draws the drawable in its own colors through Image. Any other value recolors it
 * through Icon. Both screens here pass ZenoraTextPrimary.
 */
@Composable
fun MeditationCloseButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    iconTint: Color? = null,
    containerColor: Color = Color.White.copy(alpha = 0.58f),
) {
    // Padding comes before size in the chain, so the 44dp circle is offset 16dp and 8dp from the
    // corner, and that offset is not part of the clickable area.
    Surface(
        onClick = onClick,
        modifier = modifier
            .padding(start = 16.dp, top = 8.dp)
            .size(44.dp),
        shape = CircleShape,
        color = containerColor,
        border = androidx.compose.foundation.BorderStroke(1.dp, Color.White.copy(alpha = 0.86f))
    ) {
        Box(contentAlignment = Alignment.Center) {
            val icon = painterResource(R.drawable.meditation_close_icon)
            val description = stringResource(R.string.meditation_close_accessibility_label)
            if (iconTint == null) {
                Image(
                    painter = icon,
                    contentDescription = description,
                    modifier = Modifier.size(20.dp)
                )
            } else {
                Icon(
                    painter = icon,
                    contentDescription = description,
                    modifier = Modifier.size(20.dp),
                    tint = iconTint
                )
            }
        }
    }
}

/**
 * Every mood card is a fixed 117dp tall. Title and detail are limited to one line with an
 * ellipsis, so long translations cannot push cards in the same row to different heights.
 */
@Composable
private fun MoodCard(
    mood: MeditationMood,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    SelectionCard(
        modifier = modifier.height(117.dp),
        onClick = onClick
    ) {
        // The icon has a null contentDescription, so accessibility services read the title and
        // detail text instead.
        Image(
            painter = painterResource(mood.icon),
            contentDescription = null,
            modifier = Modifier
                .padding(start = 14.dp, top = 22.dp)
                .size(28.dp)
        )
        Text(
            text = stringResource(mood.title),
            modifier = Modifier.padding(start = 14.dp, top = 10.dp, end = 12.dp),
            color = ZenoraTextPrimary,
            fontSize = 18.sp,
            fontWeight = FontWeight.SemiBold,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis
        )
        Text(
            text = stringResource(mood.detail),
            modifier = Modifier.padding(start = 14.dp, top = 6.dp, end = 12.dp),
            color = ZenoraTextSecondary,
            fontSize = 12.sp,
            fontWeight = FontWeight.Medium,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis
        )
    }
}

/**
 * Takes an already resolved string rather than a resource id, so the caller decides the text. It
 * is internal so other code in the module can build reason rows.
 */
@Composable
internal fun ReasonCard(
    title: String,
    onClick: () -> Unit
) {
    SelectionCard(
        modifier = Modifier
            .fillMaxWidth()
            .height(60.dp),
        onClick = onClick
    ) {
        // The full-size Box centers the title vertically within the 60dp card and starts it at the
        // leading edge.
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.CenterStart
        ) {
            Text(
                text = title,
                modifier = Modifier.padding(horizontal = 16.dp),
                color = ZenoraTextPrimary,
                fontSize = 18.sp,
                fontWeight = FontWeight.SemiBold
            )
        }
    }
}

/**
 * Shared card shell used by both mood and reason cards. Surface with onClick makes the whole
 * rounded area one tap target. Content is wrapped in a Column, so callers' children stack
 * vertically and can use ColumnScope modifiers.
 */
@Composable
private fun SelectionCard(
    modifier: Modifier,
    onClick: () -> Unit,
    content: @Composable ColumnScope.() -> Unit
) {
    Surface(
        onClick = onClick,
        modifier = modifier,
        shape = RoundedCornerShape(16.dp),
        color = Color.White.copy(alpha = 0.42f),
        border = androidx.compose.foundation.BorderStroke(1.dp, Color.White.copy(alpha = 0.86f)),
        content = { Column(content = content) }
    )
}
