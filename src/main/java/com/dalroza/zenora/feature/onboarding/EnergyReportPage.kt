/*
 * Compose screen for the energy report built from an EnergyProfile and today's TodayEnergyReading,
 * plus the cards and element lookups it uses. The report looks up the core element's visual once
 * and passes it to the items of a scrolling list, so the art, the title and the accents all follow
 * the same element. The balance card draws one bar for each element of the profile, scaled from
 * its percentage, over the core element's card background. Element names are matched ignoring
 * case, and any name that is not wood, fire, metal or water falls back to earth in both the visual
 * and the traits lookup.
 */
package com.dalroza.zenora.feature.onboarding

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalroza.zenora.R
import com.dalroza.zenora.feature.profile.data.EnergyProfile
import com.dalroza.zenora.feature.profile.data.TodayEnergyReading
import com.dalroza.zenora.ui.theme.ZenoraSerif
import com.dalroza.zenora.ui.theme.ZenoraTextPrimary
import java.util.Locale

/**
 * The energy report of the birth details: the core element with its art and traits, the balance
 * of the five elements, today's insight and need, today's card, then the first practice (Begin)
 * or Skip.
 */
@Composable
internal fun EnergyReportPage(
    profile: EnergyProfile,
    today: TodayEnergyReading,
    onBeginMeditation: () -> Unit,
    onMainAction: () -> Unit,
) {
    // The lookup ignores case with Locale.ROOT, so "FIRE" gets fire's visual, while "" or an
    // unknown name gets earth's.
    val visual = onboardingElementVisual(profile.coreElement)
    // The items are laid out lazily as they scroll into view, in the order listed below.
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(start = 24.dp, top = 32.dp, end = 24.dp, bottom = 24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        item(content = OnboardingScreensLambda1)
        item(content = OnboardingScreensLambda2)
        item { EnergyReportIllustrationItem(visual) }
        item { EnergyReportTitleItem(visual) }
        item { EnergyReportSubtitleItem(profile) }
        // The same visual goes to the balance card and the insight card, so their accent colour
        // matches the core element.
        item { EnergyBalanceCardItem(profile, visual) }
        item { EnergyInsightCardItem(today, visual) }
        item { TodayEnergyCardItem(today) }
        item(content = OnboardingScreensLambda3)
        item { BeginButtonItem(onBeginMeditation) }
        item { SkipButtonItem(onMainAction) }
    }
}

/** Each element's share of the birth chart as a bar, the core element's in its accent colour. */
@Composable
internal fun EnergyBalanceCard(profile: EnergyProfile, visual: ElementVisual, modifier: Modifier = Modifier) {
    // clip rounds the whole card, so the cropped background image below is cut to the same 20 dp
    // corners.
    Box(modifier = modifier.fillMaxWidth().clip(RoundedCornerShape(20.dp))) {
        // matchParentSize sizes the image to the Box only after the Column is measured, so the
        // text rows set the card's height and the image just fills it.
        Image(
            painter = painterResource(visual.background),
            contentDescription = null,
            modifier = Modifier.matchParentSize(),
            contentScale = ContentScale.Crop,
        )
        Column(modifier = Modifier.fillMaxWidth().padding(18.dp)) {
            OnboardingCardTitle(stringResource(R.string.onboarding_energy_balance_title))
            // There is one row per element, in the profile's order. The core check ignores case,
            // so "Water" matches a core element of "water", and if several elements match, each of
            // them gets the accent.
            profile.elements.forEach { element ->
                val core = element.element.equals(profile.coreElement, ignoreCase = true)
                Row(modifier = Modifier.padding(top = 10.dp), verticalAlignment = Alignment.CenterVertically) {
                    Text(text = element.label, modifier = Modifier.width(56.dp), color = ZenoraTextPrimary, fontSize = 13.sp, fontFamily = ZenoraSerif)
                    Box(modifier = Modifier.weight(1f).height(8.dp).background(Color.White.copy(alpha = 0.7f), RoundedCornerShape(4.dp))) {
                        // The bar's width is percentage / 100, clamped to 0..1: 37.5 fills 0.375
                        // of the track, 120 fills all of it and -5 draws nothing.
                        Box(
                            modifier = Modifier
                                .fillMaxWidth((element.percentage / 100.0).toFloat().coerceIn(0f, 1f))
                                .height(8.dp)
                                .background(if (core) visual.accent else ZenoraTextPrimary.copy(alpha = 0.3f), RoundedCornerShape(4.dp)),
                        )
                    }
                    // The value is rounded to a whole number followed by a percent sign, e.g. 37.5
                    // shows as "38%". It is formatted in the default locale.
                    Text(
                        text = "%.0f%%".format(element.percentage),
                        modifier = Modifier.width(48.dp).padding(start = 8.dp),
                        color = ZenoraTextPrimary.copy(alpha = 0.7f),
                        fontSize = 12.sp,
                        fontFamily = ZenoraSerif,
                    )
                }
            }
        }
    }
}

/** Today's insight, then what the user needs, headed in the core element's accent colour. */
@Composable
internal fun EnergyInsightCard(today: TodayEnergyReading, accent: Color, modifier: Modifier = Modifier) {
    // The accent colour is used only for the "need" heading; both body texts use the primary
    // colour at 0.8 alpha.
    OnboardingCard(modifier) {
        Text(text = today.insight, color = ZenoraTextPrimary.copy(alpha = 0.8f), fontSize = 14.sp, fontFamily = ZenoraSerif, lineHeight = 20.sp)
        Text(
            text = stringResource(R.string.onboarding_energy_need_title),
            modifier = Modifier.padding(top = 14.dp),
            color = accent,
            fontSize = 15.sp,
            fontWeight = FontWeight.SemiBold,
            fontFamily = ZenoraSerif,
        )
        Text(text = today.needs, modifier = Modifier.padding(top = 6.dp), color = ZenoraTextPrimary.copy(alpha = 0.8f), fontSize = 14.sp, fontFamily = ZenoraSerif, lineHeight = 20.sp)
    }
}

/** Today's reading: its title and overview. */
@Composable
internal fun TodayEnergyCard(today: TodayEnergyReading, modifier: Modifier = Modifier) {
    // The reading's title uses the shared card-title style, with its overview below it in body
    // text.
    OnboardingCard(modifier) {
        OnboardingCardTitle(today.title)
        Text(text = today.overview, modifier = Modifier.padding(top = 8.dp), color = ZenoraTextPrimary.copy(alpha = 0.8f), fontSize = 14.sp, fontFamily = ZenoraSerif, lineHeight = 20.sp)
    }
}

/**
 * The shared card: a white fill at 0.8 alpha with 20 dp corners. The background is set before the
 * padding, so the fill covers the 18 dp inset around the content.
 */
@Composable
private fun OnboardingCard(modifier: Modifier, content: @Composable () -> Unit) {
    Column(
        modifier = modifier
            .fillMaxWidth()
            .background(Color.White.copy(alpha = 0.8f), RoundedCornerShape(20.dp))
            .padding(18.dp),
    ) { content() }
}

/**
 * The heading style shared by the balance card and today's card.
 */
@Composable
private fun OnboardingCardTitle(text: String) {
    Text(text = text, color = ZenoraTextPrimary, fontSize = 16.sp, fontWeight = FontWeight.SemiBold, fontFamily = ZenoraSerif)
}

/** The art, name and accent of an element (case-insensitive); an unknown one gets earth's. */
internal fun onboardingElementVisual(element: String): ElementVisual = when (element.lowercase(Locale.ROOT)) {
    "wood" -> ElementVisual(R.string.energy_wood, R.drawable.onboarding_element_wood_illustration, R.drawable.onboarding_element_wood_card_background, Color(0xFF5E9A62))
    "fire" -> ElementVisual(R.string.energy_fire, R.drawable.onboarding_element_fire_illustration, R.drawable.onboarding_element_fire_card_background, Color(0xFFC0584A))
    "metal" -> ElementVisual(R.string.energy_metal, R.drawable.onboarding_element_metal_illustration, R.drawable.onboarding_element_metal_card_background, Color(0xFF8C8A7E))
    "water" -> ElementVisual(R.string.energy_water, R.drawable.onboarding_element_water_illustration, R.drawable.onboarding_element_water_card_background, Color(0xFF4F7DA8))
    else -> ElementVisual(R.string.energy_earth, R.drawable.onboarding_element_earth_illustration, R.drawable.onboarding_element_earth_card_background, Color(0xFFB08444))
}

/** The traits text of an element (case-insensitive); an unknown one gets earth's. */
internal fun String.onboardingElementTraits(): Int = when (lowercase(Locale.ROOT)) {
    "wood" -> R.string.energy_wood_traits
    "fire" -> R.string.energy_fire_traits
    "metal" -> R.string.energy_metal_traits
    "water" -> R.string.energy_water_traits
    else -> R.string.energy_earth_traits
}
