/*
 * Renders a membership status page: a two-option plan toggle, a table of benefit rules for the
 * chosen plan, an upgrade prompt for non-premium users, and a grid of remaining quotas.
 * ProfileMembershipScreen holds all the state. It fires two parallel BenefitAPI requests, keeps
 * the policy list and the user's benefits, and passes them to stateless composables below it. The
 * benefits table matches a fixed list of row definitions to policy items by normalized alias and
 * formats each match with formatBenefitValue. When no item matches, it falls back to a per-plan
 * string resource. The quota grid asks MyBenefits for the remaining count under each row's
 * aliases, and the whole screen reloads on every resume once benefits have arrived.
 */
package com.dalroza.zenora.feature.profile

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Surface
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
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.dalroza.zenora.R
import com.dalroza.zenora.core.analytics.AnalyticsService
import com.dalroza.zenora.core.benefits.BenefitAPI
import com.dalroza.zenora.core.benefits.BenefitPolicyItem
import com.dalroza.zenora.core.benefits.BenefitPolicyList
import com.dalroza.zenora.core.benefits.MyBenefits
import com.dalroza.zenora.core.benefits.normalizeBenefitKey
import com.dalroza.zenora.core.designsystem.ZenoraBackButton
import com.dalroza.zenora.core.networking.APICancellable
import com.dalroza.zenora.core.ui.AppErrorBanner
import com.dalroza.zenora.core.ui.AppLoadingOverlay
import com.dalroza.zenora.ui.theme.zenoraSerif
import com.dalroza.zenora.ui.theme.ZenoraSerif
import com.dalroza.zenora.ui.theme.zenoraTextPrimary
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

/**
 * Stateful entry point: every piece of data and UI state lives here, and the private composables
 * below only receive values and callbacks. onBenefitsChanged is called with each successfully
 * loaded MyBenefits, so the caller sees every refresh, not just the first. showsSutraBenefits is
 * forwarded only to the benefits table, where it adds or drops the two sutra rows.
 */
@Composable
fun ProfileMembershipScreen(
    api: BenefitAPI,
    onBack: () -> Unit,
    onUpgrade: () -> Unit,
    onHistory: () -> Unit,
    onBenefitsChanged: (MyBenefits) -> Unit,
    showsSutraBenefits: Boolean = true,
    modifier: Modifier = Modifier,
) {
    val lifecycleOwner = LocalLifecycleOwner.current
    // Stays null until the first successful policyList response, and a later failed request leaves
    // the previous value in place.
    var policies by remember { mutableStateOf<BenefitPolicyList?>(null) }
    // Null means no successful myBenefits response yet; the resume reload, the upgrade card and
    // the loading overlay all test this.
    val benefitsState = remember { mutableStateOf<MyBenefits?>(null) }
    var benefits by benefitsState
    var isLoading by remember { mutableStateOf(false) }
    // Handles of the last pair of requests started by load, kept so they can be cancelled on a new
    // load or on dispose.
    var requests by remember { mutableStateOf<List<APICancellable>>(emptyList()) }
    var loadFailed by remember { mutableStateOf(false) }
    // Set once the user taps the other segment, after which loaded data no longer overrides their
    // choice of plan.
    val userChangedPlanState = remember { mutableStateOf(false) }
    var userChangedPlan by userChangedPlanState
    // 0 selects the standard column and 1 the premium column; this index drives both the segment
    // highlight and which policy list is shown.
    val manualPlanState = remember { mutableIntStateOf(0) }
    var manualPlanIndex by manualPlanState

    // Starts the policy and benefits requests together and tracks their completion with a counter
    // local to this call. Retry and resume both come through here.
    fun load() {
        // A call while a load is in flight is dropped rather than queued, so a resume or retry
        // during loading starts nothing new.
        if (isLoading) return
        // Only reached when no load is running, so this cancels any handles left over from the
        // previous pair before they are replaced.
        requests.forEach { it.cancel() }
        // Fresh counter per call: each finished request adds one, and the overlay stays up until
        // it reaches 2.
        var completed = 0
        isLoading = true
        loadFailed = false
        // Loading ends once both requests have reported back.
        fun finish(failed: Boolean) {
            // A failure from either request raises the banner, even if the other one succeeded.
            if (failed) loadFailed = true
            completed += 1
            if (completed == 2) isLoading = false
        }
        // Both calls start immediately and their callbacks may arrive in either order; each
        // callback calls finish exactly once, whether it succeeded or failed.
        requests = listOf(
            api.policyList { result ->
                result.onSuccess { policies = it }
                // On failure, policies keeps its old value, so a failed refresh still shows the
                // last table.
                finish(result.isFailure)
            },
            api.myBenefits { result ->
                result.onSuccess {
                    benefits = it
                    onBenefitsChanged(it)
                    // Example: a premium account loads with no tap yet, so index 1 is chosen and
                    // the premium column shows. After the user picks standard, later refreshes
                    // keep it at 0.
                    if (!userChangedPlan) {
                        manualPlanIndex = if (it.premium) 1 else 0
                    }
                    // Logged on every successful benefits load, including each resume refresh,
                    // with the number of remaining entries as the quantity.
                    AnalyticsService.log(
                        AnalyticsService.Event.MembershipBenefitsViewed,
                        mapOf(
                            AnalyticsService.Parameter.Quantity to
                                AnalyticsService.Value.Integer(it.remaining.size.toLong()),
                        ),
                    )
                }
                // Called after the success branch, so benefits and the plan index are already
                // updated when isLoading may turn false.
                finish(result.isFailure)
            },
        )
    }

    // Keyed on Unit, so the initial load runs once per time this screen enters composition.
    LaunchedEffect(Unit) {
        load()
    }

    // Keyed on the lifecycle owner, so a new owner removes the old observer and installs a new
    // one.
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME && benefits != null) {
                // Resume reloads only after benefits exist, so the resume that comes with first
                // display does not race the initial load. The isLoading guard also drops it while
                // that load is running.
                load()
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        // Removing the observer and cancelling in-flight requests stop callbacks from writing into
        // state after the screen has left composition.
        onDispose {
            lifecycleOwner.lifecycle.removeObserver(observer)
            requests.forEach { it.cancel() }
        }
    }

    // Treats unloaded benefits as not premium; the upgrade card below adds its own null check.
    val isPremium = benefits?.premium == true

    Box(
        modifier = modifier
            .fillMaxSize()
            .background(Color(0xFFF0F0F0)),
    ) {
        // Fixed-height header art pinned to the top of the Box and drawn behind the scrolling
        // list, which is composed after it.
        Image(
            painter = painterResource(R.drawable.profile_membership_status_background),
            contentDescription = null,
            modifier = Modifier
                .fillMaxWidth()
                .height(383.dp)
                .align(Alignment.TopCenter),
            contentScale = ContentScale.Crop,
        )

        // Inset by the system bars so content clears them; the bottom padding leaves room below
        // the last card.
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .statusBarsPadding()
                .navigationBarsPadding(),
            contentPadding = PaddingValues(bottom = 54.dp),
        ) {
            item {
                // A tap on the header's plan segment only changes local state; nothing is
                // reloaded, because policies already carries both the standard and premium lists.
                ProfileMembershipHeaderItem(isPremium, benefitsState, manualPlanState, userChangedPlanState)
            }
            item {
                // Chooses the list for the selected plan; before policies load this becomes empty,
                // so the card shows every row from its fallback strings.
                val items = policies?.let {
                    if (manualPlanIndex == 1) it.premium else it.normal
                }.orEmpty()
                MembershipBenefitsCard(
                    items = items,
                    premiumPlan = manualPlanIndex == 1,
                    showsSutraBenefits = showsSutraBenefits,
                    modifier = Modifier.padding(horizontal = 20.dp, vertical = 8.dp),
                )
            }
            // Hidden until benefits load, so a premium user never briefly sees the upgrade prompt
            // during loading.
            if (benefits != null && !isPremium) {
                item { UpgradeCard(onUpgrade = onUpgrade) }
            }
            item { Spacer(modifier = Modifier.height(16.dp)) }
            // Gets the raw, possibly null benefits; the card shows 0 for every quota until they
            // arrive.
            item { MembershipQuotaCard(benefits = benefits, modifier = Modifier) }
        }

        ZenoraBackButton(
            contentDescription = stringResource(R.string.profile_settings_back),
            onClick = onBack,
            modifier = Modifier
                .statusBarsPadding()
                .padding(start = 16.dp, top = 5.dp),
        )
        // Drawn after the list so it sits above it and receives taps at the top-right corner. The
        // 22dp corner radius is half the 44dp size, which makes the touch target circular.
        Surface(
            onClick = onHistory,
            modifier = Modifier
                .statusBarsPadding()
                .align(Alignment.TopEnd)
                .padding(start = 0.dp, top = 5.dp, end = 16.dp, bottom = 0.dp)
                .size(44.dp),
            shape = RoundedCornerShape(22.dp),
            color = Color.Transparent,
        ) {
            HistoryIcon()
        }

        // Stays up until the next load starts, since load is the only place that clears
        // loadFailed.
        if (loadFailed) {
            AppErrorBanner(
                message = stringResource(R.string.common_load_failed),
                retryTitle = stringResource(R.string.common_retry),
                onRetry = ::load,
            )
        }
        // Covers the screen only while nothing at all has loaded; once either response has
        // arrived, refreshes run without the overlay.
        AppLoadingOverlay(
            visible = isLoading && policies == null && benefits == null,
            message = stringResource(R.string.common_loading),
        )
    }
}

/**
 * Offered to non-members under the benefits table; a tap anywhere on the card calls onUpgrade.
 */
@Composable
private fun UpgradeCard(onUpgrade: () -> Unit) {
    Surface(
        onClick = onUpgrade,
        modifier = Modifier
            .padding(horizontal = 20.dp, vertical = 8.dp)
            .fillMaxWidth(),
        shape = RoundedCornerShape(24.dp),
        color = Color(0xFF313131),
    ) {
        Row(
            modifier = Modifier.padding(horizontal = 20.dp, vertical = 18.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                text = stringResource(R.string.profile_membership_title),
                modifier = Modifier.weight(1f),
                color = Color.White,
                fontSize = 17.sp,
                fontWeight = FontWeight.SemiBold,
                fontFamily = ZenoraSerif,
            )
            Text(
                text = stringResource(R.string.profile_membership_renew),
                modifier = Modifier
                    .background(Color(0xFFF9F3E9), RoundedCornerShape(16.dp))
                    .padding(horizontal = 14.dp, vertical = 6.dp),
                color = Color(0xFFA47D50),
                fontSize = 14.sp,
                fontWeight = FontWeight.SemiBold,
                fontFamily = ZenoraSerif,
            )
        }
    }
}

@Composable
private fun HistoryIcon() {
    Box(contentAlignment = Alignment.Center) {
        Image(
            painter = painterResource(R.drawable.profile_membership_history_icon),
            contentDescription = stringResource(R.string.profile_membership_history_accessibility),
            modifier = Modifier.size(24.dp),
        )
    }
}

@Composable
internal fun MembershipPlanSegment(
    selected: Int,
    onSelect: (Int) -> Unit,
    modifier: Modifier,
) {
    // The fixed 196dp width equals the sum of the two segment weights below, so the segments come
    // out 104dp and 92dp wide.
    Row(
        modifier = modifier
            .size(196.dp, 40.dp)
            .background(Color.White.copy(alpha = 0.7f), RoundedCornerShape(20.dp)),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        listOf(
            R.string.profile_membership_standard,
            R.string.profile_membership_premium,
        ).forEachIndexed { index, title ->
            val interactionSource = remember(index) { MutableInteractionSource() }
            // Each segment clips its own white fill to the pill shape, so only the selected half
            // looks raised. Ripple is turned off by passing a null indication.
            Box(
                modifier = Modifier
                    .weight(if (index == 0) 104f else 92f)
                    .fillMaxSize()
                    .clip(RoundedCornerShape(20.dp))
                    .background(if (selected == index) Color.White else Color.Transparent)
                    .clickable(
                        interactionSource = interactionSource,
                        indication = null,
                    ) { if (selected != index) onSelect(index) },
                contentAlignment = Alignment.Center,
            ) {
                Text(
                    text = stringResource(title),
                    color = zenoraTextPrimary,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.SemiBold,
                    fontFamily = zenoraSerif,
                )
            }
        }
    }
}

@Composable
private fun MembershipBenefitsCard(
    items: List<BenefitPolicyItem>,
    premiumPlan: Boolean,
    showsSutraBenefits: Boolean,
    modifier: Modifier,
) {
    // Fixed row order for the table, each row with the keys it accepts and the standard and
    // premium fallback strings used when no policy item matches. The list is rebuilt on each
    // recomposition.
    val definitions = buildList {
        add(
            MembershipBenefitDefinition(
                aliases = listOf("meditation", "meditate"),
                title = R.string.profile_membership_benefit_meditation,
                standardFallback = R.string.profile_membership_benefit_meditation_standard_value,
                premiumFallback = R.string.profile_membership_benefit_meditation_premium_value,
            ),
        )
        add(
            MembershipBenefitDefinition(
                aliases = listOf("blessing", "prayer", "wish"),
                title = R.string.profile_membership_benefit_blessing,
                standardFallback = R.string.profile_membership_benefit_blessing_standard_value,
                premiumFallback = R.string.profile_membership_benefit_blessing_premium_value,
            ),
        )
        add(
            MembershipBenefitDefinition(
                aliases = listOf("fulfillment", "vow", "blessingfulfillment", "prayerfulfillment"),
                title = R.string.profile_membership_benefit_fulfillment,
                standardFallback = R.string.profile_membership_benefit_fulfillment_standard_value,
                premiumFallback = R.string.profile_membership_benefit_fulfillment_premium_value,
            ),
        )
        add(
            MembershipBenefitDefinition(
                aliases = listOf("divination", "iching", "divinationnormal"),
                title = R.string.profile_membership_benefit_divination,
                standardFallback = R.string.profile_membership_benefit_divination_standard_value,
                premiumFallback = R.string.profile_membership_benefit_divination_premium_value,
            ),
        )
        add(
            MembershipBenefitDefinition(
                aliases = listOf("divinationdeep", "deepdivination", "divinationdeepreading"),
                title = R.string.profile_membership_benefit_deep_divination,
                standardFallback = R.string.profile_membership_benefit_deep_divination_standard_value,
                premiumFallback = R.string.profile_membership_benefit_deep_divination_premium_value,
            ),
        )
        add(
            MembershipBenefitDefinition(
                aliases = listOf("nora", "zenmaster", "aimaster", "aizenmaster"),
                title = R.string.profile_membership_benefit_nora,
                standardFallback = R.string.profile_membership_benefit_nora_standard_value,
                premiumFallback = R.string.profile_membership_benefit_nora_premium_value,
            ),
        )
        add(
            MembershipBenefitDefinition(
                aliases = listOf("energybasic", "fiveelements", "fiveelement", "todayenergybasic"),
                title = R.string.profile_membership_benefit_energy_basic,
                standardFallback = R.string.profile_membership_benefit_energy_basic_standard_value,
                premiumFallback = R.string.profile_membership_benefit_energy_basic_premium_value,
            ),
        )
        add(
            MembershipBenefitDefinition(
                aliases = listOf("energydeep", "todayenergydeep", "energydeepreading"),
                title = R.string.profile_membership_benefit_energy_deep,
                standardFallback = R.string.profile_membership_benefit_energy_deep_standard_value,
                premiumFallback = R.string.profile_membership_benefit_energy_deep_premium_value,
            ),
        )
        // When false, the two sutra rows are left out, so the table has eight rows instead of ten.
        if (showsSutraBenefits) {
            add(
                MembershipBenefitDefinition(
                    aliases = listOf("sutrabasic", "sutrareading", "buddhistscripture", "scripturebasic"),
                    title = R.string.profile_membership_benefit_sutra_basic,
                    standardFallback = R.string.profile_membership_benefit_sutra_basic_standard_value,
                    premiumFallback = R.string.profile_membership_benefit_sutra_basic_premium_value,
                ),
            )
            add(
                MembershipBenefitDefinition(
                    aliases = listOf("sutrastudy", "sutraresearch", "scripturestudy"),
                    title = R.string.profile_membership_benefit_sutra_study,
                    standardFallback = R.string.profile_membership_benefit_sutra_study_standard_value,
                    premiumFallback = R.string.profile_membership_benefit_sutra_study_premium_value,
                ),
            )
        }
    }
    // Keys are normalized and lowercased so they compare equal to the normalized aliases. If two
    // items reduce to the same key, associateBy keeps the last one.
    val itemsByKey = items.associateBy { normalizeBenefitKey(it.benefitKey).lowercase() }

    Column(
        modifier = modifier
            .fillMaxWidth()
            .background(Color(0xFFF8F9F9), RoundedCornerShape(24.dp))
            .padding(horizontal = 20.dp, vertical = 8.dp),
    ) {
        // Every definition is tried in order, and the first alias with a match wins. Example: if
        // the policy list holds both "prayer" and "blessing", the "blessing" item is used because
        // it comes first in that alias list.
        definitions.forEachIndexed { index, definition ->
            val item = definition.aliases
                .firstNotNullOfOrNull { itemsByKey[normalizeBenefitKey(it).lowercase()] }
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(min = 44.dp)
                    .padding(vertical = 8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    text = stringResource(definition.title),
                    modifier = Modifier.weight(1.15f),
                    color = zenoraTextPrimary.copy(alpha = 0.6f),
                    fontSize = 14.sp,
                    fontWeight = FontWeight.SemiBold,
                    fontFamily = zenoraSerif,
                    lineHeight = 18.sp,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                )
                // A matched item is always formatted from server data, even when it formats to the
                // unavailable text. Only a missing item falls back to the resource chosen by
                // premiumPlan.
                Text(
                    text = item?.let { formatBenefitValue(it) }
                        ?: stringResource(
                            if (premiumPlan) definition.premiumFallback else definition.standardFallback,
                        ),
                    modifier = Modifier
                        .weight(0.85f)
                        .padding(start = 8.dp),
                    color = zenoraTextPrimary.copy(alpha = 0.8f),
                    fontSize = 14.sp,
                    fontWeight = FontWeight.SemiBold,
                    fontFamily = zenoraSerif,
                    lineHeight = 18.sp,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                )
            }
            // Draws dividers only between rows, so the last row has none under it.
            if (index < definitions.lastIndex) {
                HorizontalDivider(color = Color.Black.copy(alpha = 0.04f))
            }
        }
    }
}

/**
 * Turns one policy item into display text based on its semantics field. A null item, a QUOTA item
 * without a count and any unrecognized semantics all give the unavailable string.
 */
@Composable
private fun formatBenefitValue(item: BenefitPolicyItem?): String {
    if (item == null) return stringResource(R.string.profile_membership_unavailable)
    // Upper-casing first lets "free", "Quota" and similar spellings match the branches below.
    return when (item.semantics.uppercase()) {
        "FREE" -> stringResource(R.string.profile_membership_free)
        "PURCHASE_ONLY" -> stringResource(R.string.profile_membership_purchase_only)
        "QUOTA" -> {
            // A quota without a count can't be shown as a number, so the unavailable text is
            // returned from the whole function.
            val amount = item.count ?: return stringResource(R.string.profile_membership_unavailable)
            // Only a DAILY cycle, in any case, uses the daily wording; every other cycle value is
            // shown with the monthly wording.
            val cycleText = if (item.cycle.equals("DAILY", ignoreCase = true)) {
                stringResource(R.string.profile_membership_daily, amount)
            } else {
                stringResource(R.string.profile_membership_monthly, amount)
            }
            // A positive daily limit wraps the cycle text in a second string. Example: count 30
            // with a monthly cycle and dailyLimit 3 passes the monthly text and 3 to the
            // daily-limit resource; a limit of 0 or null shows the monthly text alone.
            if ((item.dailyLimit ?: 0) > 0) {
                stringResource(R.string.profile_membership_daily_limit, cycleText, item.dailyLimit ?: 0)
            } else {
                cycleText
            }
        }
        else -> stringResource(R.string.profile_membership_unavailable)
    }
}

@Composable
private fun MembershipQuotaCard(
    benefits: MyBenefits?,
    modifier: Modifier,
) {
    // Five quota tiles, each with the aliases passed to MyBenefits.remainingFor. These aliases
    // keep their camelCase spelling and are not normalized here.
    val definitions = listOf(
        MembershipQuotaDefinition(
            aliases = arrayOf("meditation", "meditate"),
            title = R.string.profile_membership_quota_meditation,
            icon = R.drawable.profile_membership_meditation_icon,
        ),
        MembershipQuotaDefinition(
            aliases = arrayOf("blessing", "prayer", "wish"),
            title = R.string.profile_membership_quota_blessing,
            icon = R.drawable.profile_membership_blessing_icon,
        ),
        MembershipQuotaDefinition(
            aliases = arrayOf("divination", "iching", "divinationNormal"),
            title = R.string.profile_membership_quota_divination,
            icon = R.drawable.profile_membership_divination_icon,
        ),
        MembershipQuotaDefinition(
            aliases = arrayOf("divinationDeep", "deepDivination", "divinationDeepReading"),
            title = R.string.profile_membership_quota_deep,
            icon = R.drawable.profile_membership_deep_divination_icon,
        ),
        MembershipQuotaDefinition(
            aliases = arrayOf("nora", "zenMaster", "aiMaster", "aiZenMaster"),
            title = R.string.profile_membership_quota_nora,
            icon = R.drawable.profile_membership_nora_icon,
        ),
    )
    Column(
        modifier = modifier
            .fillMaxWidth()
            .background(Color(0xFFF8F9F9), RoundedCornerShape(16.dp))
            .padding(20.dp),
        verticalArrangement = Arrangement.spacedBy(18.dp),
    ) {
        // Lays the tiles out four per row: the five definitions become a full row of four and a
        // second row of one.
        definitions.chunked(4).forEach { row ->
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top,
            ) {
                // A missing benefits object gives 0 for every tile. remainingFor receives all of
                // the definition's aliases as varargs.
                row.forEach { definition ->
                    QuotaItemView(
                        item = definition,
                        count = benefits?.remainingFor(*definition.aliases) ?: 0,
                        modifier = Modifier.weight(1f),
                    )
                }
                // Fill incomplete rows so items keep the same width.
                repeat(4 - row.size) {
                    // Example: the second row holds one tile, so three blank weight-1 boxes keep
                    // that tile at a quarter of the width instead of stretching across the row.
                    Box(modifier = Modifier.weight(1f))
                }
            }
        }
    }
}

@Composable
private fun QuotaItemView(
    item: MembershipQuotaDefinition,
    count: Int,
    modifier: Modifier,
) {
    // Icon, remaining count and two-line label stacked and centered inside the width given by the
    // parent's weight.
    Column(
        modifier = modifier,
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Top,
    ) {
        Image(
            painter = painterResource(item.icon),
            contentDescription = null,
            modifier = Modifier.size(32.dp),
        )
        Text(
            text = count.toString(),
            modifier = Modifier.padding(top = 7.dp),
            color = zenoraTextPrimary,
            fontSize = 18.sp,
            fontWeight = FontWeight.SemiBold,
            fontFamily = zenoraSerif,
        )
        Text(
            text = stringResource(item.title),
            color = zenoraTextPrimary,
            fontSize = 12.sp,
            textAlign = TextAlign.Center,
            fontFamily = zenoraSerif,
            maxLines = 2,
        )
    }
}

/**
 * Parses a timestamp string and reformats it as date and time for the device locale, or falls back
 * to a trimmed copy of the raw text.
 */
internal fun formatMembershipExpiry(value: String): String {
    // Patterns with a UTC offset come first. DateFormat.parse(String) accepts a matching prefix
    // and ignores the rest, so a pattern without an offset tried first would silently drop the
    // zone.
    val formats = arrayOf(
        "yyyy-MM-dd'T'HH:mm:ss.SSSXXX",
        "yyyy-MM-dd'T'HH:mm:ssXXX",
        "yyyy-MM-dd'T'HH:mm:ss",
        "yyyy-MM-dd HH:mm:ss",
    )
    // Every pattern that throws is turned into null, and the first pattern that parses supplies
    // the Date.
    val parsed = formats.firstNotNullOfOrNull { format ->
        runCatching {
            SimpleDateFormat(format, Locale.US).apply {
                // Values without an offset are read as UTC; values that carry one use that offset
                // instead.
                timeZone = TimeZone.getTimeZone("UTC")
            }.parse(value)
        }.getOrNull()
    } ?: return value.replace("T", " ").take(19)
    // The output formatter keeps the default time zone, so the UTC-based instant is shown in the
    // device's local time. If no pattern parses, the raw value has its 'T' replaced by a space and
    // is cut to 19 characters, the length of this output pattern.
    return SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(parsed)
}
