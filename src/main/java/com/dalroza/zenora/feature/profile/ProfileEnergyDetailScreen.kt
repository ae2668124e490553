/*
 * Builds the five-element energy page from two parallel requests on ProfileDataAPI: the energy
 * profile and today's reading. Each callback stores its value in remembered state and reports to a
 * shared counter from energyLoad, which keeps the loading overlay up until both have answered and
 * raises the error banner if either failed. The page renders whatever has arrived, so a failed
 * reading still leaves the profile cards showing, and the reverse. energyDetailVisual turns an
 * element name into art and colours, for the core element and, in the reading card, for the day's
 * element. The cards below share two text styles, EnergyCardTitle and EnergyCardText.
 */
package com.dalroza.zenora.feature.profile

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalroza.zenora.R
import com.dalroza.zenora.core.designsystem.ZenoraCard
import com.dalroza.zenora.core.designsystem.ZenoraTopBar
import com.dalroza.zenora.core.networking.APICancellable
import com.dalroza.zenora.core.ui.AppErrorBanner
import com.dalroza.zenora.core.ui.AppLoadingOverlay
import com.dalroza.zenora.feature.profile.data.EnergyProfile
import com.dalroza.zenora.feature.profile.data.ProfileDataAPI
import com.dalroza.zenora.feature.profile.data.TodayEnergyReading
import com.dalroza.zenora.ui.theme.ZenoraBackground
import com.dalroza.zenora.ui.theme.ZenoraSerif
import com.dalroza.zenora.ui.theme.ZenoraTextPrimary

/**
 * The five-element energy page: the core element, the balance of the five, today's reading with
 * its insight and needs, the recommended meditation and, while membership is offered, the entry to
 * the deep reading.
 */
@Composable
fun ProfileEnergyDetailScreen(
    api: ProfileDataAPI,
    onBack: () -> Unit,
    onMeditationClick: () -> Unit,
    canAccessDeepEnergy: Boolean,
    onDeepEnergyClick: () -> Unit,
    membershipEnabled: Boolean,
    modifier: Modifier = Modifier,
) {
    // Each response fills its own holder; both start null and stay null for a request that fails,
    // so each part of the page shows only once its own answer has arrived.
    val profile = remember { mutableStateOf<EnergyProfile?>(null) }
    val reading = remember { mutableStateOf<TodayEnergyReading?>(null) }
    // Loading starts true so the first frame shows the overlay rather than the empty-state text,
    // which needs loading to be false.
    val loading = remember { mutableStateOf(true) }
    val failed = remember { mutableStateOf(false) }
    // Holds the handles of the requests in flight; it is reassigned on every load and passed to
    // the dispose effect as the state holder, so disposal sees the latest pair.
    val requests = remember { mutableStateOf<List<APICancellable>>(emptyList()) }

    // Serves both the first load and retry: energyLoad resets loading and failed, and its count of
    // 2 must match the two callbacks below, because loading clears only when the second answer
    // arrives.
    fun load() {
        val done = energyLoad(2, loading, failed)
        requests.value = listOf(
            api.energyProfile { result -> result.onSuccess { profile.value = it }; done(result) },
            api.todayReading { result -> result.onSuccess { reading.value = it }; done(result) },
        )
    }
    // Keyed on api, so a new api instance starts a fresh load; recomposition alone does not.
    LaunchedEffect(api) { load() }
    // Keyed the same way, so its dispose step runs when api changes or the screen leaves
    // composition, with the requests holder still attached.
    DisposableEffect(api) { ProfileEnergyDetailDisposeEffect(requests) }

    val loadedProfile = profile.value
    val loadedReading = reading.value
    // Computed even before the profile arrives; a null element gives the neutral visual, so the
    // recommendation card always has colours to use.
    val visual = energyDetailVisual(loadedProfile?.coreElement)
    Box(modifier = modifier.fillMaxSize().background(ZenoraBackground)) {
        // Full-screen backdrop cropped to fill; it sits first in the Box, and the banner and
        // overlay come after the list, so they draw on top of it.
        Image(
            painter = painterResource(R.drawable.profile_energy_detail_background),
            contentDescription = null,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop,
        )
        // The bar insets keep content clear of the system bars, and the 32dp bottom padding leaves
        // room after the last card.
        LazyColumn(
            modifier = Modifier.fillMaxSize().statusBarsPadding().navigationBarsPadding(),
            contentPadding = PaddingValues(bottom = 32.dp),
        ) {
            item { ZenoraTopBar(backContentDescription = stringResource(R.string.profile_settings_back), onBack = onBack) }
            // Profile cards need a profile. The empty text needs all three of: no profile, loading
            // finished and no failure, so it never shows during a load or beside the error banner.
            if (loadedProfile != null) {
                item { with(ProfileEnergyDetailItem(visual, loadedProfile)) { invoke() } }
                item { with(ProfileEnergyBalanceItem(loadedProfile, visual)) { Content() } }
            } else if (!loading.value && !failed.value) {
                // No birth details yet, so there is no element to show.
                item {
                    Text(
                        text = stringResource(R.string.profile_energy_empty_title) + "\n" +
                            stringResource(R.string.profile_energy_empty_subtitle),
                        modifier = Modifier.fillMaxWidth().padding(start = 32.dp, top = 40.dp, end = 32.dp),
                        color = ZenoraTextPrimary,
                        fontSize = 16.sp,
                        fontFamily = ZenoraSerif,
                        textAlign = TextAlign.Center,
                    )
                }
            }
            // Reading cards depend only on the reading, so they appear even if the profile request
            // failed; the insight card still takes the core element's visual, which is neutral
            // when no profile loaded.
            if (loadedReading != null) {
                item { with(ProfileEnergyReadingItem(loadedReading)) { Content() } }
                item { with(ProfileEnergyInsightItem(loadedReading, visual)) { Content() } }
            }
            // Always shown, first in neutral colours and then in the core element's once the
            // profile is in.
            item { with(ProfileEnergyRecommendationItem(visual, onMeditationClick)) { Content() } }
            // Shown only while membership is on; canAccessDeepEnergy picks the open or locked
            // look.
            if (membershipEnabled) {
                item { with(ProfileEnergyDeepItem(canAccessDeepEnergy, onDeepEnergyClick)) { Content() } }
            }
        }
        // Retry reruns load, which clears failed and brings the overlay back until both new
        // answers return.
        if (failed.value) {
            AppErrorBanner(
                message = stringResource(R.string.common_load_failed),
                retryTitle = stringResource(R.string.common_retry),
                onRetry = ::load,
            )
        }
        AppLoadingOverlay(visible = loading.value, message = stringResource(R.string.common_loading))
    }
}

/**
 * Starts a load of [count] requests: loading holds until each has answered with the returned
 * callback, and failed tells whether any of them failed.
 */
internal fun energyLoad(count: Int, loading: MutableState<Boolean>, failed: MutableState<Boolean>): (Result<*>) -> Unit {
    // Captured by the returned lambda, so each load gets its own counter; answers from an earlier
    // load decrement that earlier counter, not this one. With a count of 2, the first answer
    // leaves pending at 1 and loading on, and the second brings it to 0 and clears loading.
    var pending = count
    loading.value = true
    failed.value = false
    return { result ->
        failed.value = failed.value || result.isFailure
        pending -= 1
        // Tested for exactly zero, so loading clears once, on the count-th answer; with a count of
        // 0 nothing brings it to zero and loading stays true.
        if (pending == 0) loading.value = false
    }
}

/** The art and colours of an element; an unknown element gets neutral ones. */
internal fun energyDetailVisual(element: String?): EnergyDetailVisual = when (element?.lowercase()) {
    "wood" -> EnergyDetailVisual(R.drawable.profile_energy_wood_illustration, R.drawable.profile_energy_balance_wood, Color(0xFF6E9F6A), Color(0xFF4F7A4B))
    "fire" -> EnergyDetailVisual(R.drawable.profile_energy_fire_illustration, R.drawable.profile_energy_balance_fire, Color(0xFFD0775F), Color(0xFFA8533D))
    "earth" -> EnergyDetailVisual(R.drawable.profile_energy_earth_illustration, R.drawable.profile_energy_balance_earth, Color(0xFFC59A5B), Color(0xFF94703A))
    "metal" -> EnergyDetailVisual(R.drawable.profile_energy_metal_illustration, R.drawable.profile_energy_balance_metal, Color(0xFFB8A36A), Color(0xFF8A7840))
    "water" -> EnergyDetailVisual(R.drawable.profile_energy_water_illustration, R.drawable.profile_energy_balance_water, Color(0xFF5F8FB0), Color(0xFF3F6A8A))
    else -> EnergyDetailVisual(R.drawable.app_state_empty, R.drawable.profile_energy_detail_background, Color(0xFF9A9084), Color(0xFF6B6258))
}

/**
 * Matches case-insensitively, like energyDetailVisual; any other name maps to the empty-state
 * title, so callers always get a string id.
 */
internal fun elementTitle(element: String): Int = when (element.lowercase()) {
    "wood" -> R.string.energy_wood
    "fire" -> R.string.energy_fire
    "earth" -> R.string.energy_earth
    "metal" -> R.string.energy_metal
    "water" -> R.string.energy_water
    else -> R.string.profile_energy_empty_title
}

/**
 * Same matching as elementTitle; an unknown element gets the empty-state subtitle in place of
 * traits.
 */
internal fun elementTraits(element: String): Int = when (element.lowercase()) {
    "wood" -> R.string.energy_wood_traits
    "fire" -> R.string.energy_fire_traits
    "earth" -> R.string.energy_earth_traits
    "metal" -> R.string.energy_metal_traits
    "water" -> R.string.energy_water_traits
    else -> R.string.profile_energy_empty_subtitle
}

/** The share of each of the five elements as a bar over the element's balance art. */
@Composable
internal fun EnergyBalanceCard(profile: EnergyProfile, visual: EnergyDetailVisual, modifier: Modifier = Modifier) {
    // Translucent white card clipped to rounded corners; the clip also trims the background art
    // drawn inside it.
    Box(modifier = modifier.fillMaxWidth().clip(RoundedCornerShape(24.dp)).background(Color.White.copy(alpha = 0.72f))) {
        // matchParentSize sizes the art to the card that the Column's content sets, without the
        // art setting the card's height; it is drawn faintly at 30% alpha.
        Image(
            painter = painterResource(visual.balanceBackground),
            contentDescription = null,
            modifier = Modifier.matchParentSize(),
            contentScale = ContentScale.Crop,
            alpha = 0.3f,
        )
        Column(modifier = Modifier.padding(20.dp)) {
            EnergyCardTitle(stringResource(R.string.profile_energy_balance_title), visual.accent)
            EnergyCardText(stringResource(R.string.profile_energy_balance_subtitle), Modifier.padding(top = 4.dp))
            // One row per entry in the profile's elements list, in list order; nothing here limits
            // it to five.
            profile.elements.forEach { element ->
                val share = element.percentage.takeUnless(Double::isNaN) ?: 0.0
                Row(modifier = Modifier.padding(top = 18.dp), verticalAlignment = Alignment.CenterVertically) {
                    EnergyCardText(element.label, Modifier.width(64.dp))
                    // The track takes whatever width the 64dp label and the 44dp percentage leave,
                    // with a faint fill behind the bar.
                    Box(modifier = Modifier.weight(1f).height(8.dp).clip(RoundedCornerShape(4.dp)).background(Color.Black.copy(alpha = 0.06f))) {
                        // The share is a percentage, so it is divided by 100 and clamped: 37.5
                        // fills 0.375 of the track, 150 fills all of it and -5 fills none.
                        Box(modifier = Modifier.fillMaxWidth((share / 100).toFloat().coerceIn(0f, 1f)).fillMaxHeight().background(visual.barColor))
                    }
                    // The label is not clamped and is rounded to a whole number in the default
                    // locale: 37.5 reads 38%, and 150 reads 150%.
                    EnergyCardText("%.0f%%".format(share), Modifier.padding(start = 10.dp).width(44.dp))
                }
            }
        }
    }
}

/** Today's insight for the core element, and what it needs. */
@Composable
internal fun EnergyInsightNeedCard(reading: TodayEnergyReading, accentVisible: Color, modifier: Modifier = Modifier) {
    // Both titles take the accent the caller passes, so this card's colour follows the caller's
    // choice rather than anything in the reading.
    ZenoraCard(shape = RoundedCornerShape(24.dp), modifier = modifier.fillMaxWidth()) {
        Column(modifier = Modifier.padding(20.dp)) {
            EnergyCardTitle(stringResource(R.string.profile_energy_insight), accentVisible)
            EnergyCardText(reading.insight, Modifier.padding(top = 8.dp))
            EnergyCardTitle(stringResource(R.string.profile_energy_needs), accentVisible, Modifier.padding(top = 20.dp))
            EnergyCardText(reading.needs, Modifier.padding(top = 8.dp))
        }
    }
}

/** Today's reading: the day's element, its title and overview. */
@Composable
internal fun TodayEnergyVisualCard(reading: TodayEnergyReading, modifier: Modifier = Modifier) {
    // Uses the day's element, not the core element, so this card's art and title colour can differ
    // from the rest of the page; an unknown day element gets the neutral art.
    val visual = energyDetailVisual(reading.dayElement)
    ZenoraCard(shape = RoundedCornerShape(24.dp), modifier = modifier.fillMaxWidth()) {
        Column(modifier = Modifier.padding(20.dp), horizontalAlignment = Alignment.CenterHorizontally) {
            EnergyCardTitle(stringResource(R.string.profile_energy_overview), visual.accent)
            // Fit keeps the whole illustration inside the 160 by 120dp box without cropping.
            Image(
                painter = painterResource(visual.illustration),
                contentDescription = null,
                modifier = Modifier.padding(top = 12.dp).size(width = 160.dp, height = 120.dp),
                contentScale = ContentScale.Fit,
            )
            Text(
                text = reading.title,
                modifier = Modifier.padding(top = 8.dp),
                color = ZenoraTextPrimary,
                fontSize = 20.sp,
                fontWeight = FontWeight.SemiBold,
                fontFamily = ZenoraSerif,
            )
            EnergyCardText(reading.overview, Modifier.padding(top = 8.dp))
        }
    }
}

/** The recommended practice on the element's colour, with the button that starts a meditation. */
@Composable
internal fun EnergyRecommendationCard(accent: Color, onMeditation: () -> Unit, modifier: Modifier = Modifier) {
    // Order matters: clip before background rounds the filled area, and padding comes last so the
    // content is inset inside the colour.
    Column(modifier = modifier.fillMaxWidth().clip(RoundedCornerShape(24.dp)).background(accent).padding(20.dp)) {
        // Only the language of the first configured locale is checked, so any English regional
        // variant counts as English.
        EnergyRecommendationContent(isEnglish = LocalConfiguration.current.locales[0].language == "en")
        // The button is a rounded Box: clip comes before clickable so the touch feedback is
        // rounded too, and the label uses the card's accent on near-white.
        Box(
            modifier = Modifier
                .padding(top = 16.dp)
                .fillMaxWidth()
                .height(44.dp)
                .clip(RoundedCornerShape(22.dp))
                .background(Color.White.copy(alpha = 0.9f))
                .clickable(onClick = onMeditation),
            contentAlignment = Alignment.Center,
        ) {
            Text(
                text = stringResource(R.string.profile_energy_recommendation_action),
                color = accent,
                fontSize = 16.sp,
                fontWeight = FontWeight.SemiBold,
                fontFamily = ZenoraSerif,
            )
        }
    }
}

/** The entry to the deep reading: open for members, marked locked for others. */
@Composable
internal fun DeepEnergyEntry(isPremium: Boolean, onDeepReading: () -> Unit, modifier: Modifier = Modifier) {
    // The card is clickable whether or not the user is premium; isPremium only changes the status
    // text and the icon, so the caller's onDeepReading decides what a locked tap does.
    ZenoraCard(
        shape = RoundedCornerShape(24.dp),
        modifier = modifier.padding(horizontal = 32.dp).fillMaxWidth(),
        onClick = onDeepReading,
    ) {
        Row(modifier = Modifier.padding(20.dp), verticalAlignment = Alignment.CenterVertically) {
            Column(modifier = Modifier.weight(1f)) {
                EnergyCardTitle(stringResource(R.string.profile_energy_deep_entry_title), ZenoraTextPrimary)
                EnergyCardText(stringResource(R.string.profile_energy_deep_entry_description), Modifier.padding(top = 6.dp))
                EnergyCardText(
                    stringResource(if (isPremium) R.string.profile_energy_deep_ready else R.string.profile_energy_deep_locked),
                    Modifier.padding(top = 6.dp),
                )
            }
            // A disclosure arrow when premium and a lock otherwise; decorative only, since the
            // status line above says the same in text.
            Image(
                painter = painterResource(if (isPremium) R.drawable.profile_energy_disclosure_icon else R.drawable.profile_energy_lock_icon),
                contentDescription = null,
                modifier = Modifier.padding(start = 12.dp).size(24.dp),
            )
        }
    }
}

/**
 * Shared heading style for the energy cards; only the colour changes from call to call.
 */
@Composable
internal fun EnergyCardTitle(text: String, accent: Color, modifier: Modifier = Modifier) {
    Text(text = text, modifier = modifier, color = accent, fontSize = 17.sp, fontWeight = FontWeight.SemiBold, fontFamily = ZenoraSerif)
}

/**
 * Shared body style: primary text at 80% alpha with a 21sp line height for multi-line copy.
 */
@Composable
internal fun EnergyCardText(text: String, modifier: Modifier = Modifier) {
    Text(
        text = text,
        modifier = modifier,
        color = ZenoraTextPrimary.copy(alpha = 0.8f),
        fontSize = 14.sp,
        fontFamily = ZenoraSerif,
        lineHeight = 21.sp,
    )
}
