/*
 * Draws the onboarding path page as a fixed 375×1429 dp design canvas that is scaled uniformly to
 * the available width and filled by absolute offsets. The function first derives a scale factor
 * and an extra top inset, then places the title, subtitle, decorative vectors, one node-and-text
 * block per stage, and a start button at fixed canvas coordinates. Stage text comes from parallel
 * lists: stageTitles is read once per stage and dayBodies twice per stage. As a result,
 * stageTitles needs at least stageLayouts.size entries and dayBodies at least twice that. The
 * usesEnglishLayout flag chooses stacked or side-by-side stage headers and which of the passed
 * font sizes apply.
 */
package com.dalroza.zenora.feature.onboarding

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import com.dalroza.zenora.R
import com.dalroza.zenora.ui.theme.zenoraSerif
import com.dalroza.zenora.ui.theme.zenoraTextPrimary
import kotlin.ranges.coerceAtLeast
import kotlin.ranges.coerceAtMost

// ── Box content ──────────────────────────────────────────────────────────────

@Composable
internal fun BoxWithConstraintsScope.PathPageBoxContent(
    statusBarTop: Float,
    titleFontSize: TextUnit,
    subtitleFontSize: TextUnit,
    stageLayouts: List<PathStageLayout>,
    onStart: () -> Unit,
    stageTitles: List<Int>,
    usesEnglishLayout: Boolean,
    stageNumberFontSize: TextUnit,
    englishHeaderLineHeight: TextUnit,
    englishFinalStageFontSize: TextUnit,
    englishStageFontSize: TextUnit,
    chineseHeaderLineHeight: TextUnit,
    chineseFinalStageFontSize: TextUnit,
    chineseStageFontSize: TextUnit,
    englishFinalDayBodyFontSize: TextUnit,
    dayBodyFontSize: TextUnit,
    finalDayLineHeight: TextUnit,
    regularDayLineHeight: TextUnit,
    dayLabelFontSize: TextUnit,
    dayBodies: List<Int>,
) {
    // The ratio is capped at 1, so the canvas shrinks on narrow screens but never grows. For
    // example, a maxWidth of 360dp gives 0.96, while 411dp gives 1.
    val scale = (maxWidth / 375.dp).coerceAtMost(1f)
    // statusBarTop is turned into dp by its raw number, so the caller must pass a dp amount, not
    // pixels.
    val titleBlockTopDp = 16.dp + statusBarTop.dp
    val titleBlockHeightDp = 79.dp
    // The title sits at y=79 in the canvas, so after scaling it lands at 79×scale. Any amount by
    // which the wanted top (16 + status bar) lies below that becomes a downward shift. With
    // statusBarTop 70 and scale 0.96: 86 − 75.84 = 10.16dp. With statusBarTop 48 the result is
    // negative, so it is clamped to 0.
    val topExtraInsetDp = (titleBlockTopDp - titleBlockHeightDp * scale).coerceAtLeast(0.dp)
    // This reserves layout space for the scaled canvas plus the shift. The outer Box must do this
    // because graphicsLayer below changes only drawing, not measured size.
    val contentHeight = 1429.dp * scale + topExtraInsetDp

    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(contentHeight),
        contentAlignment = Alignment.TopCenter,
    ) {
        // requiredSize forces the full design size whatever the incoming constraints are.
        // wrapContentHeight with unbounded = true lets that height exceed the parent's.
        Box(
            modifier = Modifier
                .wrapContentHeight(align = Alignment.Top, unbounded = true)
                .requiredSize(width = 375.dp, height = 1429.dp)
                // Scales the fixed 375×1429 design canvas down to the available width.
                .graphicsLayer {
                    scaleX = scale
                    scaleY = scale
                    // A top-centre origin matches the outer TopCenter alignment. This keeps the
                    // scaled canvas horizontally centred with its top edge fixed before
                    // translation.
                    transformOrigin = TransformOrigin(0.5f, 0f)
                    // The shift is applied after scaling and converted to pixels in the layer's
                    // density scope.
                    translationY = topExtraInsetDp.toPx()
                },
            contentAlignment = Alignment.TopStart,
        ) {
            // All offsets and widths inside this Box are canvas units, so they shrink together
            // with the scale.
            Text(
                text = stringResource(R.string.onboarding_path_title),
                modifier = Modifier.offset(x = 35.dp, y = 79.dp),
                color = zenoraTextPrimary.copy(alpha = 0.86f),
                fontSize = titleFontSize,
                fontWeight = FontWeight.SemiBold,
                fontFamily = zenoraSerif,
            )
            // With a 305dp width and one line, a long subtitle cannot wrap down into the path
            // artwork.
            Text(
                text = stringResource(R.string.onboarding_path_subtitle),
                modifier = Modifier
                    .offset(x = 35.dp, y = 113.dp)
                    .width(305.dp),
                color = zenoraTextPrimary.copy(alpha = 0.72f),
                fontSize = subtitleFontSize,
                fontFamily = zenoraSerif,
                maxLines = 1,
            )

            // Each vector is stretched to its own box by FillBounds, so artwork proportions come
            // from these coordinates rather than from the drawable.
            onboardingPathVectors.forEach { vector ->
                Image(
                    painter = painterResource(vector.resource),
                    contentDescription = null,
                    modifier = Modifier
                        .offset(x = vector.x.dp, y = vector.y.dp)
                        .size(width = vector.width.dp, height = vector.height.dp),
                    contentScale = ContentScale.FillBounds,
                )
            }

            // Stage numbers shown to the user are 1-based, while lookups into the lists use the
            // 0-based index.
            stageLayouts.forEachIndexed { index, stage ->
                val number = index + 1
                // The 16dp node marker is drawn at the stage's own node coordinates, which are
                // separate from its text coordinates.
                Image(
                    painter = painterResource(R.drawable.onboarding_path_node),
                    contentDescription = null,
                    modifier = Modifier
                        .offset(x = stage.nodeX.dp, y = stage.nodeY.dp)
                        .size(16.dp),
                )
                Column(
                    modifier = Modifier
                        .offset(x = stage.textX.dp, y = stage.textY.dp)
                        .width(stage.textWidth.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    // This indexes stageTitles by stage position, so a shorter list throws at this
                    // point.
                    val stageTitle = stringResource(stageTitles[index])
                    // Only the last stage switches to the final-stage font sizes and day line
                    // height.
                    val isFinalStage = index == stageLayouts.lastIndex
                    if (usesEnglishLayout) {
                        // Both header variants are fixed at 52dp tall, so the day rows start at
                        // the same offset in either layout.
                        Column(
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(52.dp),
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.Start,
                        ) {
                            // Zero-padding turns 1 into "01" while leaving 10 as "10".
                            Text(
                                text = "%02d".format(number),
                                color = zenoraTextPrimary.copy(alpha = 0.8f),
                                fontSize = stageNumberFontSize,
                                fontFamily = zenoraSerif,
                                lineHeight = englishHeaderLineHeight,
                            )
                            // softWrap false with one line keeps a long title from pushing the
                            // 52dp header taller.
                            Text(
                                text = stageTitle,
                                color = zenoraTextPrimary.copy(alpha = 0.8f),
                                fontSize = if (isFinalStage) englishFinalStageFontSize else englishStageFontSize,
                                fontWeight = FontWeight.Medium,
                                fontFamily = zenoraSerif,
                                lineHeight = englishHeaderLineHeight,
                                softWrap = false,
                                maxLines = 1,
                            )
                        }
                    } else {
                        // Here the number and title share one line, with a 6dp gap set on the
                        // title.
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(52.dp),
                            verticalAlignment = Alignment.Top,
                            horizontalArrangement = Arrangement.Start,
                        ) {
                            Text(
                                text = "%02d".format(number),
                                color = zenoraTextPrimary.copy(alpha = 0.8f),
                                fontSize = stageNumberFontSize,
                                fontFamily = zenoraSerif,
                                lineHeight = chineseHeaderLineHeight,
                            )
                            Text(
                                text = stageTitle,
                                modifier = Modifier.padding(start = 6.dp),
                                color = zenoraTextPrimary.copy(alpha = 0.8f),
                                fontSize = if (isFinalStage) chineseFinalStageFontSize else chineseStageFontSize,
                                fontWeight = FontWeight.Medium,
                                fontFamily = zenoraSerif,
                                lineHeight = chineseHeaderLineHeight,
                                softWrap = false,
                                maxLines = 1,
                            )
                        }
                    }
                    Column(
                        modifier = Modifier.padding(top = 6.dp),
                        verticalArrangement = Arrangement.spacedBy(4.dp),
                    ) {
                        // Every stage shows exactly two days.
                        for (dayInStage in 0 until 2) {
                            // The day number and body index follow from the stage index. For index
                            // 2 and dayInStage 1, dayNumber is 6 and dayBodyIndex is 5. So
                            // dayBodies needs 2 × stageLayouts.size entries.
                            val dayNumber = index * 2 + dayInStage + 1
                            val dayBodyIndex = index * 2 + dayInStage
                            Row(verticalAlignment = Alignment.Top) {
                                // Two-digit labels get 10dp more width. With two days per stage,
                                // day 10 first appears at stage index 4.
                                val dayLabelWidth = if (dayNumber >= 10) 48.dp else 38.dp
                                // The smaller final-stage body size applies only in the English
                                // layout. The line height below, however, switches for the final
                                // stage in both layouts.
                                val dayBodySize = if (isFinalStage && usesEnglishLayout) {
                                    englishFinalDayBodyFontSize
                                } else {
                                    dayBodyFontSize
                                }
                                val dayLineHeight = if (isFinalStage) {
                                    finalDayLineHeight
                                } else {
                                    regularDayLineHeight
                                }
                                // Both texts in the row align by baseline, so the label and the
                                // first body line sit on one baseline despite their different font
                                // sizes.
                                Text(
                                    text = stringResource(R.string.onboarding_path_day, dayNumber),
                                    modifier = Modifier
                                        .width(dayLabelWidth)
                                        .alignByBaseline(),
                                    color = zenoraTextPrimary.copy(alpha = 0.6f),
                                    fontSize = dayLabelFontSize,
                                    fontFamily = zenoraSerif,
                                    softWrap = false,
                                    maxLines = 1,
                                )
                                // weight(1f) gives the body whatever width the label and its 4dp
                                // padding leave. The body is then limited to three lines.
                                Text(
                                    text = stringResource(dayBodies[dayBodyIndex]),
                                    modifier = Modifier
                                        .padding(start = 4.dp)
                                        .weight(1f)
                                        .alignByBaseline(),
                                    color = zenoraTextPrimary.copy(alpha = 0.72f),
                                    fontSize = dayBodySize,
                                    fontFamily = zenoraSerif,
                                    lineHeight = dayLineHeight,
                                    maxLines = 3,
                                )
                            }
                        }
                    }
                }
            }

            // x=20 with width 335 leaves 20dp on each side of the 375dp canvas. y=1331 plus 44
            // ends at 1375, inside the 1429dp height.
            OnboardingButton(
                text = stringResource(R.string.onboarding_path_start),
                enabled = true,
                onClick = onStart,
                modifier = Modifier
                    .offset(x = 20.dp, y = 1331.dp)
                    .width(335.dp)
                    .height(44.dp),
            )
        }
    }
}
