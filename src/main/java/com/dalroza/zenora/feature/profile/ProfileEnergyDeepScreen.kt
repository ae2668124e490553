/*
 * Shows today's deep energy reading, built from two requests started together: the energy profile
 * and the day's deep reading. Each reply stores its value on success and reports to one completion
 * callback from energyLoad. That callback is given the expected count and the loading and failed
 * holders. A failure shows a banner whose retry runs the same load. Cards appear only once the
 * reading has arrived, and they are coloured by a core element: the profile's element if present,
 * else the reading's day element. The requests are cancelled when the screen leaves composition.
 */
package com.dalroza.zenora.feature.profile

import androidx.annotation.DrawableRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.dalroza.zenora.R
import com.dalroza.zenora.core.designsystem.ZenoraCard
import com.dalroza.zenora.core.designsystem.ZenoraTopBar
import com.dalroza.zenora.core.networking.APICancellable
import com.dalroza.zenora.core.ui.AppErrorBanner
import com.dalroza.zenora.core.ui.AppLoadingOverlay
import com.dalroza.zenora.feature.profile.data.EnergyProfile
import com.dalroza.zenora.feature.profile.data.ProfileDataAPI
import com.dalroza.zenora.feature.profile.data.TodayEnergyDeepReading
import com.dalroza.zenora.ui.theme.ZenoraBackground
import com.dalroza.zenora.ui.theme.ZenoraTextPrimary

/**
 * Today's deep energy reading (for members): the core element, today's cards, the emotion pattern,
 * the reasons, opportunities and cautions, activities, and the recommended meditation.
 */
@Composable
fun ProfileEnergyDeepScreen(
    api: ProfileDataAPI,
    onBackClick: () -> Unit,
    onMeditationMoodClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val profile = remember { mutableStateOf<EnergyProfile?>(null) }
    val reading = remember { mutableStateOf<TodayEnergyDeepReading?>(null) }
    val loading = remember { mutableStateOf(true) }
    val failed = remember { mutableStateOf(false) }
    // Kept so the disposer can cancel the calls; each load replaces the list with its two new
    // requests.
    val requests = remember { mutableStateOf<List<APICancellable>>(emptyList()) }

    // Each callback stores its value only on success but passes every result to done, whose count
    // of 2 matches the two requests.
    fun load() {
        val done = energyLoad(2, loading, failed)
        requests.value = listOf(
            api.energyProfile { result -> result.onSuccess { profile.value = it }; done(result) },
            api.todayDeepReading { result -> result.onSuccess { reading.value = it }; done(result) },
        )
    }
    // Runs once per api instance; load only starts the calls, so nothing suspends here.
    LaunchedEffect(api) { load() }
    // Given the holder, not a copy of the current list.
    DisposableEffect(api) { EnergyDeepRequestsDisposable(requests) }

    // Copied to a local so the branch below sees a smart-cast, non-null reading.
    val loadedReading = reading.value
    // Prefers the profile's element; with only the reading loaded it uses the reading's day
    // element, and with neither it is an empty string.
    val coreElement = profile.value?.coreElement ?: loadedReading?.dayElement.orEmpty()
    val visual = energyDetailVisual(coreElement)
    // Icon circles use the element's bar colour at 16% alpha.
    val iconBackground = visual.barColor.copy(alpha = 0.16f)
    Box(modifier = modifier.fillMaxSize().background(ZenoraBackground)) {
        LazyColumn(
            modifier = Modifier.fillMaxSize().statusBarsPadding().navigationBarsPadding(),
            contentPadding = PaddingValues(bottom = 32.dp),
        ) {
            item {
                ZenoraTopBar(
                    backContentDescription = stringResource(R.string.profile_settings_back),
                    onBack = onBackClick,
                    title = stringResource(R.string.profile_energy_deep_title),
                )
            }
            // Every card needs the reading, so with only the profile loaded just the top bar
            // shows.
            if (loadedReading != null) {
                // These helpers return item content lambdas; the card objects below are built per
                // item and invoked inside it.
                item(content = deepCoreElementItem(visual, coreElement))
                item(content = deepTodayCardsItem(loadedReading))
                item(content = deepEmotionCardItem(loadedReading, visual.accent, iconBackground))
                item(content = deepReasonCardItem(loadedReading, visual.accent, iconBackground))
                item { with(ProfileEnergyOpportunityCardItem(loadedReading, visual.accent, iconBackground)) { invoke() } }
                item { with(ProfileEnergyCautionCardItem(loadedReading, visual.accent, iconBackground)) { invoke() } }
                item { with(ProfileEnergyActivitiesCardItem(loadedReading, coreElement, visual.accent)) { invoke() } }
                item { with(ProfileEnergyRecommendationCardItem(coreElement, onMeditationMoodClick)) { invoke() } }
            }
        }
        // Retry calls load again, which replaces the request list and starts a fresh energyLoad
        // callback.
        if (failed.value) {
            AppErrorBanner(
                message = stringResource(R.string.common_load_failed),
                retryTitle = stringResource(R.string.common_retry),
                onRetry = ::load,
            )
        }
        // Follows the loading holder, which starts true.
        AppLoadingOverlay(visible = loading.value, message = stringResource(R.string.common_loading))
    }
}

/** The badge behind the element's name, in the element's colours. */
internal fun deepBadgeColors(coreElement: String): List<Color> =
    energyDetailVisual(coreElement).let { listOf(it.barColor.copy(alpha = 0.45f), it.accent.copy(alpha = 0.2f)) }

/** One part of the deep reading: an icon and title in the accent colour over its text. */
@Composable
internal fun DeepReadingCard(
    @DrawableRes icon: Int,
    title: String,
    body: String,
    accent: Color,
    iconBackground: Color,
    modifier: Modifier = Modifier,
    fillWidth: Boolean = false,
) {
    // The caller's modifier comes first; full width is added only when fillWidth is set.
    ZenoraCard(
        shape = RoundedCornerShape(20.dp),
        modifier = modifier.then(if (fillWidth) Modifier.fillMaxWidth() else Modifier),
    ) {
        Column(modifier = Modifier.padding(16.dp)) {
            DeepCardHeader(icon, title, accent, iconBackground)
            EnergyCardText(body, Modifier.padding(top = 10.dp))
        }
    }
}

/** Today's title and overview of the deep reading. */
@Composable
internal fun DeepTodayCards(reading: TodayEnergyDeepReading, modifier: Modifier = Modifier) {
    // The 24 dp top gap is added to the caller's modifier before full width.
    ZenoraCard(shape = RoundedCornerShape(20.dp), modifier = modifier.padding(top = 24.dp).fillMaxWidth()) {
        Column(modifier = Modifier.padding(16.dp)) {
            // The date is shown as given, above the title.
            EnergyCardText(reading.date)
            // The title is coloured by the reading's own day element, not the screen's core
            // element, so the two can differ when the profile names another element.
            EnergyCardTitle(reading.title, energyDetailVisual(reading.dayElement).accent, Modifier.padding(top = 4.dp))
            EnergyCardText(reading.overview, Modifier.padding(top = 8.dp))
        }
    }
}

/** Today's activities for body, mind and environment. */
@Composable
internal fun DeepActivitiesCard(
    reading: TodayEnergyDeepReading,
    coreElement: String,
    accent: Color,
    modifier: Modifier = Modifier,
) {
    // The second badge colour: the element's accent at 20% alpha, from the two-entry list of
    // deepBadgeColors.
    val iconBackground = deepBadgeColors(coreElement).last()
    ZenoraCard(shape = RoundedCornerShape(20.dp), modifier = modifier.fillMaxWidth()) {
        Column(modifier = Modifier.padding(16.dp)) {
            DeepCardHeader(R.drawable.profile_energy_activities_icon, stringResource(R.string.profile_energy_activities), accent, iconBackground)
            // Three rows in fixed order, body, mind, then environment, each pairing an icon and a
            // title resource with the reading's text.
            listOf(
                Triple(R.drawable.profile_energy_body_icon, R.string.profile_energy_activity_body, reading.activities.body),
                Triple(R.drawable.profile_energy_mind_icon, R.string.profile_energy_activity_mind, reading.activities.mind),
                Triple(R.drawable.profile_energy_environment_icon, R.string.profile_energy_activity_environment, reading.activities.environment),
            ).forEach { (icon, title, text) ->
                Row(modifier = Modifier.padding(top = 14.dp), verticalAlignment = Alignment.Top) {
                    // Icons are decorative, so contentDescription is null; the row's Top alignment
                    // keeps them level with the title.
                    Image(painter = painterResource(icon), contentDescription = null, modifier = Modifier.size(20.dp))
                    Column(modifier = Modifier.padding(start = 10.dp)) {
                        // Activity titles use the primary colour at 80% alpha, not the accent.
                        EnergyCardTitle(stringResource(title), ZenoraTextPrimary.copy(alpha = 0.8f))
                        EnergyCardText(text, Modifier.padding(top = 2.dp))
                    }
                }
            }
        }
    }
}

/**
 * Shared header of the deep cards: an 18 dp icon centred in a 32 dp circle of iconBackground, then
 * the title in the accent colour.
 */
@Composable
private fun DeepCardHeader(@DrawableRes icon: Int, title: String, accent: Color, iconBackground: Color) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Box(
            modifier = Modifier.size(32.dp).clip(CircleShape).background(iconBackground),
            contentAlignment = Alignment.Center,
        ) {
            Image(painter = painterResource(icon), contentDescription = null, modifier = Modifier.size(18.dp))
        }
        EnergyCardTitle(title, accent, Modifier.padding(start = 10.dp))
    }
}
