/*
 * Loads blessing template groups once through the API, keeps them in local Compose state, and lets
 * the user filter by a category tab, pick a template card and confirm it. Category 0 shows every
 * template flattened across the groups; category n shows the templates of group n-1. The selected
 * card's details appear in a panel, and the confirm button passes that item to onSelect. The
 * pending request sits in a remembered holder, so a reload or leaving the screen cancels it first.
 * templatePreviewLines cuts each template's content into the two short lines shown on a card.
 */
package com.dalroza.zenora.feature.blessing

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.dalroza.zenora.AppServices
import com.dalroza.zenora.R
import com.dalroza.zenora.core.analytics.AnalyticsService
import com.dalroza.zenora.core.designsystem.ZenoraTopBar
import com.dalroza.zenora.core.image.RemoteImage
import com.dalroza.zenora.core.networking.APICancellable
import com.dalroza.zenora.core.ui.AppErrorBanner
import com.dalroza.zenora.core.ui.AppLoadingOverlay
import com.dalroza.zenora.ui.theme.zenoraSerif
import com.dalroza.zenora.ui.theme.zenoraTextPrimary
import com.dalroza.zenora.ui.theme.zenoraTextSecondary

/**
 * All selection state is by index into the current templates list, not by template identity, so
 * indices must be reset whenever that list changes meaning.
 */
@Composable
fun BlessingTemplateScreen(
    api: BlessingAPI,
    onBack: () -> Unit,
    onSelect: (BlessingTemplateItem) -> Unit,
    modifier: Modifier = Modifier
) {
    var groups by remember { mutableStateOf(emptyList<BlessingTemplateGroup>()) }
    // 0 is the "All" tab; any higher value is offset by one into groups.
    var selectedCategory by remember { mutableIntStateOf(0) }
    var selectedIndex by remember { mutableIntStateOf(0) }
    var isLoading by remember { mutableStateOf(true) }
    // A flag, not text: the banner always shows the same network error string.
    var errorMessage by remember { mutableStateOf(false) }
    // Kept in remember so the reload function and the dispose handler share the same in-flight
    // request across recompositions.
    val activeRequest = remember { mutableStateOf<APICancellable?>(null) }

    // Also the banner's retry action. It cancels any earlier request before starting a new one.
    // The callback clears isLoading on success and on failure, and a failure leaves the previously
    // loaded groups in place.
    fun loadTemplates() {
        activeRequest.value?.cancel()
        isLoading = true
        errorMessage = false
        activeRequest.value = api.templates { result ->
            isLoading = false
            result
                .onSuccess { groups = it }
                .onFailure { errorMessage = true }
        }
    }

    // Keyed on Unit, so the first load runs only once, when the screen enters composition.
    LaunchedEffect(Unit) { loadTemplates() }

    // Cancels a still-pending request when the screen leaves composition.
    DisposableEffect(Unit) {
        onDispose { activeRequest.value?.cancel() }
    }

    // Example: group A has 3 templates and group B has 2. Category 0 yields 5 items in A-then-B
    // order, and category 2 yields B's 2. An index past the end of groups, for example after a
    // reload returns fewer groups, yields an empty list.
    val templates = if (selectedCategory == 0) {
        groups.flatMap { it.templates }
    } else {
        groups.getOrNull(selectedCategory - 1)?.templates ?: emptyList()
    }
    // Null when selectedIndex is past the end of the list; that hides the detail panel and
    // disables the confirm button.
    val selected = templates.getOrNull(selectedIndex)
    val scrollState = rememberScrollState()
    val recommendationScrollState = rememberScrollState()

    // Show the recommendation text from the top whenever another template is selected.
    LaunchedEffect(selected?.templateCode) { recommendationScrollState.scrollTo(0) }

    Box(modifier.fillMaxSize().background(Color(0xFFF0F0F0)).statusBarsPadding().navigationBarsPadding()) {
        Column(Modifier.fillMaxSize()) {
            ZenoraTopBar(stringResource(R.string.blessing_back_accessibility_label), onBack, Modifier, stringResource(R.string.blessing_template_title))
            // The category tabs scroll with their own remembered state, separate from the card
            // row.
            Row(Modifier.padding(start = 20.dp, top = 20.dp).horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(20.dp)) {
                val categories = listOf(stringResource(R.string.blessing_template_all)) + groups.map { it.categoryName }
                categories.forEachIndexed { index, title ->
                    Text(
                        title,
                        Modifier
                            .heightIn(min = 32.dp)
                            .clip(RoundedCornerShape(16.dp))
                            .background(if (selectedCategory == index) zenoraTextPrimary else Color.Transparent)
                            .clickable {
                                // The old card index points into a different list, so the
                                // selection goes back to the first card of the new category.
                                selectedCategory = index
                                selectedIndex = 0
                                // The tab index is logged under the Quantity parameter.
                                AnalyticsService.log(AnalyticsService.Event.PrayerTemplateCategorySelected, mapOf(AnalyticsService.Parameter.Quantity to AnalyticsService.Value.Integer(index.toLong())))
                            }
                            .padding(horizontal = if (selectedCategory == index) 10.dp else 2.dp, vertical = 6.dp),
                        color = if (selectedCategory == index) Color.White else zenoraTextSecondary,
                        fontSize = 14.sp,
                        fontFamily = zenoraSerif
                    )
                }
            }
            // This scroll state is shared with the progress bar below, which reads its position.
            Row(Modifier.padding(start = 20.dp, top = 12.dp).horizontalScroll(scrollState), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                templates.forEachIndexed { index, item ->
                    TemplateCard(item, selectedIndex == index) {
                        selectedIndex = index
                        AnalyticsService.log(AnalyticsService.Event.PrayerTemplateSelected, mapOf(AnalyticsService.Parameter.FeatureName to AnalyticsService.Value.Text(item.templateCode)))
                    }
                }
            }
            // The bar appears only when there is more than one card to scroll through.
            if (templates.size > 1) {
                // maxValue is 0 when all cards fit, and that case is treated as 0 to avoid
                // dividing by zero. The fill is 30% plus 70% of the progress: at the start 0.3,
                // halfway 0.3 + 0.5 × 0.7 = 0.65, and at the end 1.0.
                val progress = if (scrollState.maxValue > 0) scrollState.value.toFloat() / scrollState.maxValue else 0f
                Box(Modifier.align(Alignment.CenterHorizontally).padding(top = 12.dp).size(46.dp, 2.dp).clip(RoundedCornerShape(1.dp)).background(Color.Black.copy(alpha = 0.2f))) {
                    Box(
                        Modifier
                            .fillMaxWidth(0.3f + progress * 0.7f)
                            .height(2.dp)
                            .clip(RoundedCornerShape(1.dp))
                            .background(Color.Black.copy(alpha = 0.8f))
                    )
                }
            }
            // The panel takes weight 1f. Without a selection a Spacer takes that weight instead,
            // so the confirm button stays pinned to the bottom.
            selected?.let { item ->
                Row(
                    Modifier
                        .padding(start = 20.dp, top = 20.dp, end = 20.dp)
                        .fillMaxWidth()
                        .weight(1f)
                        .heightIn(min = 200.dp)
                        .clip(RoundedCornerShape(16.dp))
                        .background(Color.White.copy(alpha = 0.55f))
                        .padding(16.dp),
                    horizontalArrangement = Arrangement.spacedBy(16.dp)
                ) {
                    Column(Modifier.weight(1f)) {
                        Text(stringResource(R.string.blessing_template_recommended), color = zenoraTextSecondary, fontSize = 12.sp, fontFamily = zenoraSerif)
                        Text(item.title, Modifier.padding(top = 4.dp), color = zenoraTextPrimary, fontSize = 16.sp, fontWeight = FontWeight.SemiBold, fontFamily = zenoraSerif)
                        // Long content scrolls inside the panel's remaining height. The effect
                        // keyed on templateCode resets this scroll to the top.
                        Text(item.content, Modifier.padding(top = 8.dp).weight(1f).verticalScroll(recommendationScrollState), color = zenoraTextPrimary.copy(alpha = 0.85f), fontSize = 14.sp, lineHeight = 22.sp, fontFamily = zenoraSerif)
                    }
                    Column(Modifier.width(75.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                        RemoteImage(AppServices.imageManager, item.imageUrl, R.drawable.blessing_guanyin_line, null, Modifier.size(75.dp, 100.dp), ContentScale.Fit)
                        Text(item.name, color = zenoraTextSecondary, fontSize = 12.sp, fontFamily = zenoraSerif, maxLines = 1, overflow = TextOverflow.Ellipsis)
                    }
                }
            } ?: Spacer(Modifier.weight(1f))
            // Without a selection the button is drawn at 45% alpha and gets no click handler.
            Box(
                Modifier
                    .padding(start = 20.dp, top = 24.dp, end = 20.dp, bottom = 20.dp)
                    .fillMaxWidth()
                    .height(48.dp)
                    .clip(RoundedCornerShape(24.dp))
                    .background(Color(0xFF313131).copy(alpha = if (selected != null) 1f else 0.45f))
                    .then(
                        if (selected != null) {
                            // selected is a local val, so it is smart-cast to non-null inside this
                            // lambda.
                            Modifier.clickable {
                                AnalyticsService.log(AnalyticsService.Event.PrayerTemplateUsed, mapOf(AnalyticsService.Parameter.FeatureName to AnalyticsService.Value.Text(selected.templateCode)))
                                onSelect(selected)
                            }
                        } else {
                            Modifier
                        }
                    ),
                contentAlignment = Alignment.Center
            ) {
                Text(stringResource(R.string.blessing_template_use), color = Color.White, fontSize = 17.sp, fontWeight = FontWeight.Medium, fontFamily = zenoraSerif)
            }
        }
        // Drawn inside the outer Box after the Column, so it overlays the content instead of
        // pushing it down.
        if (errorMessage) {
            AppErrorBanner(stringResource(R.string.auth_error_network), stringResource(R.string.common_retry), ::loadTemplates, Modifier.padding(horizontal = 20.dp, vertical = 12.dp))
        }
        // Declared last so it draws above both the content and the banner.
        AppLoadingOverlay(isLoading, stringResource(R.string.common_loading))
    }
}

/**
 * Lays out a fixed 112×216 dp card, placing each child by its top padding from the top centre. The
 * preview lines are remembered per content string, so they are recomputed only when the content
 * changes. A border and a check image mark the selected card.
 */
@Composable
private fun TemplateCard(item: BlessingTemplateItem, selected: Boolean, onClick: () -> Unit) {
    val (first, second) = remember(item.content) { templatePreviewLines(item.content) }
    Box(
        Modifier
            .size(112.dp, 216.dp)
            .clip(RoundedCornerShape(16.dp))
            .background(Color.White.copy(alpha = 0.55f))
            .then(if (selected) Modifier.border(1.dp, zenoraTextPrimary, RoundedCornerShape(16.dp)) else Modifier)
            .clickable(onClick = onClick)
    ) {
        RemoteImage(AppServices.imageManager, item.imageUrl, R.drawable.blessing_guanyin_line, null, Modifier.align(Alignment.TopCenter).padding(top = 17.dp).size(73.dp, 97.dp), ContentScale.Fit, null, 292, 388)
        Text(item.name, Modifier.align(Alignment.TopCenter).padding(start = 8.dp, end = 8.dp, top = 115.dp), color = zenoraTextSecondary, fontSize = 12.sp, fontFamily = zenoraSerif, maxLines = 1, overflow = TextOverflow.Ellipsis)
        Text(item.title, Modifier.align(Alignment.TopCenter).padding(start = 8.dp, end = 8.dp, top = 140.dp), color = zenoraTextPrimary, fontSize = 14.sp, fontWeight = FontWeight.SemiBold, textAlign = TextAlign.Center, fontFamily = zenoraSerif, maxLines = 1, overflow = TextOverflow.Clip)
        Text(first, Modifier.align(Alignment.TopCenter).padding(start = 8.dp, end = 8.dp, top = 164.dp), color = zenoraTextSecondary, fontSize = 12.sp, textAlign = TextAlign.Center, fontFamily = zenoraSerif, maxLines = 1, overflow = TextOverflow.Ellipsis)
        Text(second, Modifier.align(Alignment.TopCenter).padding(start = 8.dp, end = 8.dp, top = 183.dp), color = zenoraTextSecondary, fontSize = 12.sp, textAlign = TextAlign.Center, fontFamily = zenoraSerif, maxLines = 1, overflow = TextOverflow.Ellipsis)
        if (selected) {
            Image(
                painter = painterResource(R.drawable.blessing_template_selected_check),
                contentDescription = null,
                modifier = Modifier.align(Alignment.TopEnd).padding(top = 8.dp, end = 7.dp).size(16.dp)
            )
        }
    }
}

/**
 * Returns two preview lines for a card. Whitespace-only content gives ("", ""). With at least two
 * non-blank lines it returns the first two, trimmed: "a\n\n b \nc" gives ("a", "b"). Otherwise the
 * trimmed text is a single line. It is returned whole if it has at most 12 characters. Longer text
 * is split after 12 characters, so a 20-character line gives its first 12 and last 8. The second
 * part is not length-capped; the card ellipsizes it. Lengths count UTF-16 chars.
 */
fun templatePreviewLines(content: String): Pair<String, String> {
    val text = content.trim()
    if (text.isEmpty()) return "" to ""
    val lines = text.lines().map { it.trim() }.filter { it.isNotEmpty() }
    if (lines.size >= 2) return lines[0] to lines[1]
    // Here lines holds at most one entry, and it equals text because text is already trimmed.
    if (text.length <= 12) return text to ""
    return text.take(12) to text.drop(12)
}
