/*
 * Lays out the wisdom section inside a lazy list item: a title and subtitle, two rows of feature
 * tiles, a NoraCard, and an optional daily recommendation card. Every tap is handed to one of the
 * nullable callbacks, so the caller decides which parts respond. The state supplies only the
 * benefit text and the daily quote. showsSutra decides whether the second row gets a sutra tile.
 */
package com.dalroza.zenora.feature.wisdom

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalroza.zenora.R
import com.dalroza.zenora.ui.theme.ZenoraTextPrimary
import com.dalroza.zenora.ui.theme.ZenoraTextTertiary

/**
 * Because this extends LazyItemScope, it can only be called inside a lazy list item. It emits its
 * children one after another without wrapping them, so the caller's layout decides how they stack.
 */
@Composable
fun LazyItemScope.WisdomItemContent(
    state: WisdomUiState,
    onNoraClick: (() -> Unit)?,
    onMeditationClick: (() -> Unit)?,
    onBlessingClick: (() -> Unit)?,
    onDivinationClick: (() -> Unit)?,
    showsSutra: Boolean,
    onSutraClick: (() -> Unit)?,
    onDailySutraClick: (() -> Unit)?
) {
    Text(text = stringResource(id = R.string.wisdom_title), color = ZenoraTextPrimary, fontSize = 18.sp, fontWeight = FontWeight.SemiBold)
    Text(text = stringResource(id = R.string.wisdom_subtitle), modifier = Modifier.padding(top = 4.dp), color = ZenoraTextTertiary, fontSize = 14.sp)

    // The rows start 24dp below the subtitle and sit 16dp apart.
    Column(modifier = Modifier.padding(top = 24.dp), verticalArrangement = Arrangement.spacedBy(16.dp)) {
        FeatureRow(
            WisdomFeature(stringResource(id = R.string.wisdom_meditation_title), stringResource(id = R.string.wisdom_meditation_subtitle), R.drawable.wisdom_icon_meditation, onMeditationClick),
            WisdomFeature(stringResource(id = R.string.wisdom_blessing_title), stringResource(id = R.string.wisdom_blessing_subtitle), R.drawable.wisdom_icon_blessing, onBlessingClick)
        )
        // When showsSutra is false, the second slot is null, so the divination tile gets no
        // partner tile.
        FeatureRow(
            WisdomFeature(stringResource(id = R.string.wisdom_divination_title), stringResource(id = R.string.wisdom_divination_subtitle), R.drawable.wisdom_icon_divination, onDivinationClick),
            if (showsSutra) WisdomFeature(stringResource(id = R.string.wisdom_sutra_title), stringResource(id = R.string.wisdom_sutra_subtitle), R.drawable.wisdom_icon_sutra, onSutraClick) else null
        )
    }

    // A null benefit text falls back to the shared unknown string instead of hiding the card, so
    // this card appears for every state.
    NoraCard(benefitText = state.noraBenefitText ?: stringResource(id = R.string.common_unknown), onClick = onNoraClick, modifier = Modifier.padding(top = 24.dp))

    // The recommendation card is only shown for a non-blank daily quote
    state.dailyScriptureQuote?.takeIf { it.isNotBlank() }?.let { quote ->
        ImageBackgroundCard(
            background = R.drawable.wisdom_recommendation_background,
            contentDescription = stringResource(id = R.string.wisdom_recommendation_title),
            modifier = Modifier.fillMaxWidth().padding(top = 24.dp).heightIn(min = 127.dp),
            onClick = onDailySutraClick,
        ) {
            // The quote here is always non-null and non-blank, and taps go to onDailySutraClick,
            // which may itself be null.
            WisdomRecommendationQuote(text = quote)
        }
    }
}
