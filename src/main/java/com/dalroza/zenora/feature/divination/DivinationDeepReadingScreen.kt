/*
 * Turns a deep divination reading into a single scrollable report, with a tab row above it that
 * stays in step with the scroll position. The main screen builds an ordered list of
 * DeepReportSection values from DivinationDeepReading, one card per non-null text or non-empty
 * list, and drops sections that end up with no cards. One LazyListState is shared by the tab row
 * and the LazyColumn, so a list index is also a tab index: the tab row takes its highlight from
 * the first visible item, and tapping a tab animates the list to that item. The overview section
 * is drawn from the cast result's hexagrams, using DeepMiniHexagram to draw six-line glyphs from a
 * binary code string. Every other section goes through DeepSectionCard and DeepInnerCard.
 */
package com.dalroza.zenora.feature.divination

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalroza.zenora.R
import com.dalroza.zenora.core.designsystem.ZenoraTopBar
import com.dalroza.zenora.ui.theme.ZenoraTextPrimary
import com.dalroza.zenora.ui.theme.zenoraSerif
import kotlinx.coroutines.launch

/**
 * Builds the section list again on every recomposition from reading and input, then lays out the
 * top bar, the question header, the section tabs and the report list. The two index-based views
 * must use this same filtered sections list.
 */
@Composable
internal fun DivinationDeepReadingScreen(
    input: DivinationInterpretationInput,
    reading: DivinationDeepReading,
    onBack: () -> Unit,
    modifier: Modifier = Modifier
) {
    // These field labels are resolved once and reused by the cards of several sections. For
    // example, implicationLabel is used for core lines and for dimensions, and reasonLabel for
    // risks, opportunities and actions.
    val meaningLabel = stringResource(R.string.divination_deep_field_meaning)
    val relationLabel = stringResource(R.string.divination_deep_field_relation)
    val conflictLabel = stringResource(R.string.divination_deep_field_conflict)
    val implicationLabel = stringResource(R.string.divination_deep_field_implication)
    val reasonLabel = stringResource(R.string.divination_deep_field_reason)
    val signalLabel = stringResource(R.string.divination_deep_field_signal)
    val responseLabel = stringResource(R.string.divination_deep_field_response)
    val conditionLabel = stringResource(R.string.divination_deep_field_condition)
    val analysisLabel = stringResource(R.string.divination_deep_field_analysis)
    // The order here is the order of both the tabs and the list items. Reordering entries here
    // changes what each tab index scrolls to.
    val sections = listOf(
        DeepReportSection(
            R.drawable.divination_deep_hexagram,
            stringResource(R.string.divination_deep_overview),
            listOfNotNull(
                reading.primaryHexagramName?.let { DeepReportCard(it, reading.situationMeaning) },
                reading.transformedHexagramName?.let { DeepReportCard(it, reading.transformationMeaning) }
            ),
            DeepReportSectionKind.Overview
        ),
        DeepReportSection(
            R.drawable.divination_deep_question,
            stringResource(R.string.divination_deep_question),
            listOfNotNull(
                reading.questionSummary?.let {
                    // This uses the positional (title, body) form, so the localized label becomes
                    // the card title and the reading's text becomes the body.
                    DeepReportCard(stringResource(R.string.divination_deep_question_summary), it)
                },
                reading.mainReminder?.let {
                    DeepReportCard(stringResource(R.string.divination_deep_main_reminder), it)
                },
                reading.decisionTendency?.let {
                    DeepReportCard(stringResource(R.string.divination_deep_decision_tendency), it)
                }
            )
        ),
        DeepReportSection(
            R.drawable.divination_deep_state,
            stringResource(R.string.divination_deep_state),
            buildList {
                // buildList lets each optional piece add a card only when it exists. The cards
                // keep this order, so this section can hold anywhere from zero to five cards.
                reading.currentOverview?.let {
                    add(DeepReportCard(stringResource(R.string.divination_deep_current_overview), it))
                }
                // A list becomes one card with numbered orderedItems instead of a body. An empty
                // list adds no card at all.
                if (reading.advantages.isNotEmpty()) {
                    add(
                        DeepReportCard(
                            stringResource(R.string.divination_deep_advantages),
                            orderedItems = reading.advantages
                        )
                    )
                }
                if (reading.limitations.isNotEmpty()) {
                    add(
                        DeepReportCard(
                            stringResource(R.string.divination_deep_limitations),
                            orderedItems = reading.limitations
                        )
                    )
                }
                // mainConflict and overlookedFactor follow the list cards, so they always appear
                // below the advantages and limitations.
                reading.mainConflict?.let {
                    add(DeepReportCard(stringResource(R.string.divination_deep_main_conflict), it))
                }
                reading.overlookedFactor?.let {
                    add(DeepReportCard(stringResource(R.string.divination_deep_overlooked), it))
                }
            }
        ),
        DeepReportSection(
            R.drawable.divination_deep_change,
            stringResource(R.string.divination_deep_change),
            buildList {
                // The key-change text comes before any line analysis, so it opens this section
                // when present.
                reading.keyChangeOverview?.let {
                    add(DeepReportCard(stringResource(R.string.divination_deep_key_change), it))
                }
                // The core line becomes one card with four labelled fields. A null lineName
                // becomes an empty title, which DeepInnerCard then skips. Fields whose value is
                // null or blank are dropped when drawn.
                reading.coreLineAnalysis?.let { core ->
                    add(
                        DeepReportCard(
                            core.lineName ?: "",
                            fields = listOf(
                                DeepField(meaningLabel, core.meaning),
                                DeepField(relationLabel, core.relationToQuestion),
                                DeepField(conflictLabel, core.keyConflict),
                                DeepField(implicationLabel, core.implication)
                            )
                        )
                    )
                }
                // Each supporting line adds one plain card with its meaning as the body. An empty
                // list adds nothing here.
                reading.supportingLineAnalysis.forEach { analysis ->
                    add(DeepReportCard(analysis.lineName ?: "", analysis.meaning))
                }
                // changeLogic and transformedState close the section, after every line card.
                reading.changeLogic?.let {
                    add(DeepReportCard(stringResource(R.string.divination_deep_change_logic), it))
                }
                reading.transformedState?.let {
                    add(DeepReportCard(stringResource(R.string.divination_deep_transformed_state), it))
                }
            }
        ),
        DeepReportSection(
            R.drawable.divination_deep_dimensions,
            stringResource(R.string.divination_deep_dimensions),
            reading.dimensions.map { analysis ->
                DeepReportCard(
                    analysis.dimension ?: "",
                    fields = listOf(
                        DeepField(analysisLabel, analysis.analysis),
                        DeepField(implicationLabel, analysis.decisionImplication)
                    )
                )
            }
        ),
        DeepReportSection(
            R.drawable.divination_deep_timeline,
            stringResource(R.string.divination_deep_timeline),
            listOfNotNull(
                reading.timelineCurrent?.let {
                    // The three timeline cards keep current, near-term and long-term order.
                    // listOfNotNull drops any that are null.
                    DeepReportCard(stringResource(R.string.divination_deep_timeline_current), it)
                },
                reading.timelineNearTerm?.let {
                    DeepReportCard(stringResource(R.string.divination_deep_timeline_near), it)
                },
                reading.timelineLongTerm?.let {
                    DeepReportCard(stringResource(R.string.divination_deep_timeline_long), it)
                }
            )
        ),
        DeepReportSection(
            R.drawable.divination_deep_risks,
            stringResource(R.string.divination_deep_risks),
            reading.risks.map { analysis ->
                DeepReportCard(
                    analysis.risk ?: "",
                    fields = listOf(
                        DeepField(reasonLabel, analysis.reason),
                        DeepField(signalLabel, analysis.signal),
                        DeepField(responseLabel, analysis.response)
                    )
                )
            } + reading.opportunities.map { analysis ->
                DeepReportCard(
                    analysis.opportunity ?: "",
                    fields = listOf(
                        DeepField(reasonLabel, analysis.whyFavorable),
                        DeepField(responseLabel, analysis.howToUse)
                    )
                )
            }
        ),
        DeepReportSection(
            R.drawable.divination_deep_action,
            stringResource(R.string.divination_deep_action),
            reading.actionPlan.map { item ->
                DeepReportCard(
                    item.stage ?: "",
                    fields = listOf(
                        DeepField(stringResource(R.string.divination_deep_field_action), item.action),
                        DeepField(conditionLabel, item.condition),
                        DeepField(reasonLabel, item.reason)
                    )
                )
            }
        ),
        DeepReportSection(
            R.drawable.divination_deep_conclusion,
            stringResource(R.string.divination_deep_conclusion),
            buildList {
                reading.coreConclusion?.let {
                    add(DeepReportCard(stringResource(R.string.divination_deep_core_conclusion), it))
                }
                // All reflection questions go into a single body, one per line. For example, ["Why
                // now?", "What if not?"] becomes "Why now?\nWhat if not?".
                if (reading.reflectionQuestions.isNotEmpty()) {
                    add(
                        DeepReportCard(
                            stringResource(R.string.divination_deep_reflection),
                            reading.reflectionQuestions.joinToString("\n")
                        )
                    )
                }
            }
        )
    ).filter {
        // The overview is always shown; other sections only when they have cards.
        it.kind == DeepReportSectionKind.Overview || it.cards.isNotEmpty()
    }
    // This list state is shared by the LazyColumn below and the tab row. It is the only link
    // between the two.
    val listState = rememberLazyListState()
    val coroutineScope = rememberCoroutineScope()
    // The highlighted tab follows the list item at the top of the viewport. coerceAtLeast(0) keeps
    // the upper bound from being -1 for an empty list, because coerceIn throws when min is greater
    // than max. For example, with four sections and firstVisibleItemIndex 2, tab 2 is highlighted.
    val selectedIndex by remember {
        derivedStateOf { listState.firstVisibleItemIndex.coerceIn(0, sections.lastIndex.coerceAtLeast(0)) }
    }

    // Insets are applied here, so the top bar sits below the status bar and the list ends above
    // the navigation bar.
    Column(
        modifier = modifier
            .fillMaxSize()
            .background(Color(0xFFF8F4EF))
            .statusBarsPadding()
            .navigationBarsPadding(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        ZenoraTopBar(
            backContentDescription = stringResource(R.string.divination_start_back),
            onBack = onBack,
            title = stringResource(R.string.divination_deep_title)
        )
        Column(
            modifier = Modifier.padding(start = 16.dp, top = 20.dp, end = 16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Header card showing the question. Its minimum height keeps the card at one size even
            // when the tags are absent or the question is short.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(min = 195.dp)
                    .background(Color(0xCCA6907A), RoundedCornerShape(16.dp))
                    .padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(14.dp),
                horizontalAlignment = Alignment.Start
            ) {
                // Tags are shown only when they are non-null and not blank. Otherwise the header
                // starts directly with the label.
                reading.questionTags?.takeIf { it.isNotBlank() }?.let { tags ->
                    Text(
                        text = tags,
                        modifier = Modifier
                            .background(Color.Black.copy(alpha = 0.16f), RoundedCornerShape(8.dp))
                            .padding(horizontal = 10.dp, vertical = 4.dp),
                        color = Color.White,
                        fontSize = 12.sp,
                        fontFamily = zenoraSerif
                    )
                }
                Text(
                    text = stringResource(R.string.divination_deep_original_question),
                    color = Color.White.copy(alpha = 0.82f),
                    fontSize = 18.sp,
                    fontWeight = FontWeight.SemiBold,
                    fontFamily = zenoraSerif
                )
                // The optimized question from the analysis is used only when reading.question is
                // null. An empty question string is shown as is.
                Text(
                    text = reading.question ?: input.analysis.optimizedQuestion,
                    color = Color.White,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.SemiBold,
                    fontFamily = zenoraSerif,
                    lineHeight = 22.sp
                )
            }
        }
        // The fixed height leaves room for the title plus the underline. horizontalScroll lets
        // many section titles overflow sideways.
        Row(
            modifier = Modifier
                .padding(top = 20.dp)
                .fillMaxWidth()
                .height(34.dp)
                .horizontalScroll(rememberScrollState()),
            horizontalArrangement = Arrangement.spacedBy(24.dp),
            verticalAlignment = Alignment.Top
        ) {
            sections.forEachIndexed { index, section ->
                Column(
                    modifier = Modifier.clickable {
                        // animateScrollToItem suspends, so it is launched in the remembered scope.
                        // The highlight does not change here; it moves through selectedIndex as
                        // the list scrolls.
                        coroutineScope.launch { listState.animateScrollToItem(index) }
                    },
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // Selected and unselected tabs differ only in alpha and weight, so the row
                    // width does not jump much when the selection changes.
                    Text(
                        text = section.title,
                        color = ZenoraTextPrimary.copy(alpha = if (index == selectedIndex) 0.80f else 0.40f),
                        fontSize = 16.sp,
                        fontWeight = if (index == selectedIndex) FontWeight.SemiBold else FontWeight.Normal,
                        fontFamily = zenoraSerif
                    )
                    // The underline bar is drawn only under the selected tab.
                    if (index == selectedIndex) {
                        Box(
                            modifier = Modifier
                                .padding(top = 8.dp)
                                .width(32.dp)
                                .height(4.dp)
                                .background(Color(0xFFA6907A), RoundedCornerShape(2.dp))
                        )
                    }
                }
            }
        }
        // Uses the shared listState, so scrolling here changes selectedIndex and the tab row's
        // highlight.
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .padding(top = 20.dp),
            state = listState,
            contentPadding = PaddingValues(start = 16.dp, end = 16.dp, bottom = 44.dp),
            verticalArrangement = Arrangement.spacedBy(20.dp)
        ) {
            // Items are keyed by section title, and LazyColumn requires unique keys, so no two
            // sections in the filtered list may have the same title.
            itemsIndexed(sections, key = { _, section -> section.title }) { _, section ->
                if (section.kind == DeepReportSectionKind.Overview) {
                    DeepOverviewSectionCard(input = input, reading = reading, section = section)
                } else {
                    DeepSectionCard(section = section)
                }
            }
        }
    }
}

/**
 * Draws the overview section from the cast result's hexagrams instead of from section.cards; only
 * the section's icon and title are used. Hexagram names from the reading replace the cast result's
 * names only when they are non-blank.
 */
@Composable
private fun DeepOverviewSectionCard(
    input: DivinationInterpretationInput,
    reading: DivinationDeepReading,
    section: DeepReportSection
) {
    // The primary hexagram is always present. The transformed one may be null, and that choice
    // drives the layout below.
    val primary = input.castResult.benHexagram
    val transformed = input.castResult.bianHexagram
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(Color.White.copy(alpha = 0.6f), RoundedCornerShape(24.dp))
            .border(BorderStroke(1.dp, Color.White), RoundedCornerShape(24.dp))
            .padding(20.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalAlignment = Alignment.Start
    ) {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
            Image(
                painter = painterResource(section.icon),
                contentDescription = null,
                modifier = Modifier.size(30.dp)
            )
            Text(
                text = section.title,
                modifier = Modifier.padding(start = 8.dp),
                color = ZenoraTextPrimary.copy(alpha = 0.80f),
                fontSize = 18.sp,
                fontWeight = FontWeight.SemiBold,
                fontFamily = zenoraSerif
            )
        }
        // With no transformed hexagram, one card is drawn at half width and centred. The child's
        // align(Center) overrides the Box's TopStart default.
        if (transformed == null) {
            Box(
                modifier = Modifier.fillMaxWidth(),
                contentAlignment = Alignment.TopStart
            ) {
                DeepHexagramMiniCard(
                    title = stringResource(R.string.divination_deep_primary_hexagram),
                    name = reading.primaryHexagramName?.takeIf { it.isNotBlank() } ?: primary.name,
                    binaryCode = primary.binaryCode,
                    modifier = Modifier
                        .fillMaxWidth(0.5f)
                        .align(Alignment.Center)
                )
            }
        } else {
            // With both hexagrams, the two cards share the row equally through weight(1f) and keep
            // the primary-then-transformed order.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(15.dp),
                verticalAlignment = Alignment.Top
            ) {
                DeepHexagramMiniCard(
                    title = stringResource(R.string.divination_deep_primary_hexagram),
                    name = reading.primaryHexagramName?.takeIf { it.isNotBlank() } ?: primary.name,
                    binaryCode = primary.binaryCode,
                    modifier = Modifier.weight(1f)
                )
                DeepHexagramMiniCard(
                    title = stringResource(R.string.divination_deep_transformed_hexagram),
                    name = reading.transformedHexagramName?.takeIf { it.isNotBlank() } ?: transformed.name,
                    binaryCode = transformed.binaryCode,
                    modifier = Modifier.weight(1f)
                )
            }
        }
        // Each meaning card hides itself when its body is null or blank, so the overview can end
        // up showing only the hexagram cards.
        DeepHexagramMeaningCard(
            title = stringResource(R.string.divination_deep_situation_meaning),
            body = reading.situationMeaning,
            binaryCode = primary.binaryCode
        )
        // With no transformed hexagram, binaryCode is null. If a transformation meaning still
        // exists, its glyph is drawn as six solid lines.
        DeepHexagramMeaningCard(
            title = stringResource(R.string.divination_deep_transformation_meaning),
            body = reading.transformationMeaning,
            binaryCode = transformed?.binaryCode
        )
    }
}

/**
 * Hexagram card: title above, drawn glyph in the middle, name below, all centred. Its width comes
 * from the caller's modifier.
 */
@Composable
private fun DeepHexagramMiniCard(
    title: String,
    name: String,
    binaryCode: String,
    modifier: Modifier = Modifier
) {
    Column(
        modifier = modifier
            .heightIn(min = 134.dp)
            .background(Color(0x80EBE6E0), RoundedCornerShape(12.dp))
            .border(BorderStroke(1.dp, Color.White), RoundedCornerShape(12.dp))
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            text = title,
            color = ZenoraTextPrimary.copy(alpha = 0.80f),
            fontSize = 14.sp,
            fontWeight = FontWeight.SemiBold,
            fontFamily = zenoraSerif
        )
        DeepMiniHexagram(binaryCode = binaryCode)
        Text(
            text = name,
            color = ZenoraTextPrimary.copy(alpha = 0.80f),
            fontSize = 18.sp,
            fontWeight = FontWeight.SemiBold,
            fontFamily = zenoraSerif
        )
    }
}

/**
 * Meaning card with a small glyph beside a title and body.
 */
@Composable
private fun DeepHexagramMeaningCard(
    title: String,
    body: String?,
    binaryCode: String?
) {
    // Returning early emits nothing, so a null or blank body removes the whole card, not just its
    // text.
    val text = body?.takeIf { it.isNotBlank() } ?: return
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(Color(0x80EBE6E0), RoundedCornerShape(12.dp))
            .border(BorderStroke(1.dp, Color.White), RoundedCornerShape(12.dp))
            .padding(16.dp),
        horizontalArrangement = Arrangement.spacedBy(16.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        DeepMiniHexagram(binaryCode = binaryCode)
        // weight(1f) gives the text all the width left after the glyph, so long bodies wrap
        // instead of pushing the glyph aside.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(10.dp),
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = title,
                color = ZenoraTextPrimary.copy(alpha = 0.80f),
                fontSize = 16.sp,
                fontWeight = FontWeight.SemiBold,
                fontFamily = zenoraSerif
            )
            Text(
                text = text,
                color = ZenoraTextPrimary.copy(alpha = 0.80f),
                fontSize = 14.sp,
                fontFamily = zenoraSerif,
                lineHeight = 23.sp
            )
        }
    }
}

/**
 * Draws a six-line hexagram glyph inside a 32dp rounded tile. Character 0 of the code is drawn at
 * the top.
 */
@Composable
private fun DeepMiniHexagram(binaryCode: String?) {
    // Keep only '0'/'1' and normalise to six lines; missing lines are drawn solid.
    val lines = remember(binaryCode) {
        // Examples: "0101" becomes "010111", "1x0" becomes "101111", null becomes "111111", and
        // "10101010" becomes "101010". The result is recomputed only when binaryCode changes.
        binaryCode.orEmpty().filter { it == '0' || it == '1' }.padEnd(6, '1').take(6)
    }
    Canvas(
        modifier = Modifier
            .size(32.dp)
            .background(Color(0xFFFDFAF9), RoundedCornerShape(16.dp))
            .border(BorderStroke(0.5.dp, Color.White), RoundedCornerShape(16.dp))
    ) {
        // The glyph is 16dp wide, centred horizontally in the tile.
        val drawWidth = 16.dp.toPx()
        val lineHeight = 1.33f.dp.toPx()
        val gap = 2.67f.dp.toPx()
        val yangGap = 4.33f.dp.toPx()
        // half is the width of each segment of a broken line: (16 − 4.33) / 2 ≈ 5.83dp, so the two
        // halves plus the gap fill exactly drawWidth.
        val half = (drawWidth - yangGap) / 2f
        val left = (size.width - drawWidth) / 2f
        // The stack height is 6 × 1.33 + 5 × 2.67 ≈ 21.3dp, and top centres it vertically in the
        // 32dp tile.
        val totalHeight = (lineHeight * 6f) + (gap * 5f)
        val top = (size.height - totalHeight) / 2f
        lines.forEachIndexed { index, bit ->
            val y = top + index * (lineHeight + gap)
            // A '1' is drawn as one solid bar across the full width, with the corner radius at
            // half its height for round ends.
            if (bit == '1') {
                drawRoundRect(
                    color = ZenoraTextPrimary.copy(alpha = 0.80f),
                    topLeft = Offset(left, y),
                    size = Size(drawWidth, lineHeight),
                    cornerRadius = CornerRadius(lineHeight / 2f)
                )
            } else {
                // A '0' is drawn as two half-bars. The second starts after the first half plus
                // yangGap, so its right edge lines up with the solid lines.
                drawRoundRect(
                    color = ZenoraTextPrimary.copy(alpha = 0.80f),
                    topLeft = Offset(left, y),
                    size = Size(half, lineHeight),
                    cornerRadius = CornerRadius(lineHeight / 2f)
                )
                drawRoundRect(
                    color = ZenoraTextPrimary.copy(alpha = 0.80f),
                    topLeft = Offset(left + half + yangGap, y),
                    size = Size(half, lineHeight),
                    cornerRadius = CornerRadius(lineHeight / 2f)
                )
            }
        }
    }
}

/**
 * Generic section card: icon and title header, followed by every card of the section in list
 * order. The section is not filtered again here, because empty sections were removed upstream.
 */
@Composable
private fun DeepSectionCard(section: DeepReportSection) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(Color.White.copy(alpha = 0.6f), RoundedCornerShape(24.dp))
            .border(BorderStroke(1.dp, Color.White), RoundedCornerShape(24.dp))
            .padding(20.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalAlignment = Alignment.Start
    ) {
        Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
            Image(
                painter = painterResource(section.icon),
                contentDescription = null,
                modifier = Modifier.size(30.dp)
            )
            Text(
                text = section.title,
                modifier = Modifier.padding(start = 8.dp),
                color = ZenoraTextPrimary.copy(alpha = 0.80f),
                fontSize = 18.sp,
                fontWeight = FontWeight.SemiBold,
                fontFamily = zenoraSerif
            )
        }
        section.cards.forEach { card ->
            DeepInnerCard(card)
        }
    }
}

/**
 * Draws one report card as an optional title, an optional body, numbered items, then labelled
 * fields, in that fixed order. A card whose parts are all blank still draws its empty background.
 */
@Composable
private fun DeepInnerCard(card: DeepReportCard) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(Color(0x80EBE6E0), RoundedCornerShape(12.dp))
            .border(BorderStroke(1.dp, Color.White), RoundedCornerShape(12.dp))
            .padding(16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Blank titles come from null line, dimension, risk or stage names that were turned into
        // "". They are skipped so no empty line is drawn.
        if (card.title.isNotBlank()) {
            Text(
                text = card.title,
                color = ZenoraTextPrimary.copy(alpha = 0.80f),
                fontSize = 16.sp,
                fontWeight = FontWeight.SemiBold,
                fontFamily = zenoraSerif
            )
        }
        // The body's top spacing is dropped when there is no title, so the text starts flush with
        // the card's padding.
        card.body?.takeIf { it.isNotBlank() }?.let { body ->
            Text(
                text = body,
                modifier = Modifier.padding(top = if (card.title.isBlank()) 0.dp else 10.dp),
                color = ZenoraTextPrimary.copy(alpha = 0.80f),
                fontSize = 14.sp,
                fontFamily = zenoraSerif,
                lineHeight = 23.sp
            )
        }
        // Blank items are removed before numbering, so numbers have no gaps. For example, ["a",
        // "", "b"] gives "1. a" and "2. b".
        card.orderedItems
            .filter { it.isNotBlank() }
            .forEachIndexed { index, item ->
                Text(
                    text = "${index + 1}. $item",
                    modifier = Modifier.padding(top = if (index == 0) 10.dp else 8.dp),
                    color = ZenoraTextPrimary.copy(alpha = 0.80f),
                    fontSize = 14.sp,
                    fontFamily = zenoraSerif,
                    lineHeight = 23.sp
                )
            }
        // Only fields with real text are drawn, so a card may show just its title if every field
        // is null or blank. orEmpty below never falls back after this filter.
        card.fields
            .filter { !it.value.isNullOrBlank() }
            .forEach { field ->
                Column(
                    modifier = Modifier.padding(top = 12.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    // The label is in semibold at full card alpha, and the value below is smaller
                    // and lighter, so the pairs stay apart in a long card.
                    Text(
                        text = field.label,
                        color = ZenoraTextPrimary.copy(alpha = 0.80f),
                        fontSize = 14.sp,
                        fontWeight = FontWeight.SemiBold,
                        fontFamily = zenoraSerif
                    )
                    Text(
                        text = field.value.orEmpty(),
                        modifier = Modifier.padding(top = 6.dp),
                        color = ZenoraTextPrimary.copy(alpha = 0.72f),
                        fontSize = 13.sp,
                        fontFamily = zenoraSerif,
                        lineHeight = 21.sp
                    )
                }
            }
    }
}
