/*
 * Renders the Stripe purchase route using the benefitType and bizRefId arguments of the back-stack
 * entry. For MEMBERSHIP it first waits until the profile's premium flag is known, refreshing the
 * profile if nothing is loading. A premium user is then sent to profile settings instead of
 * checkout. Anyone else, and every other benefit type, gets StripePurchaseScreen. The check runs
 * once per entry and is kept in saveable state keyed by the entry id, so a later change in premium
 * status, such as after paying, does not move the user off the page.
 */
package com.dalroza.zenora.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.dalroza.zenora.R
import com.dalroza.zenora.core.benefits.BenefitAPI
import com.dalroza.zenora.core.navigation.AppDestination
import com.dalroza.zenora.core.payment.StripePaymentAPI
import com.dalroza.zenora.core.payment.StripeWebPaymentLauncher
import com.dalroza.zenora.core.ui.AppLoadingOverlay
import com.dalroza.zenora.feature.divination.DivinationInterpretationInput
import com.dalroza.zenora.feature.payment.StripePurchaseScreen

@Composable
internal fun StripePurchaseContent(
    entry: NavBackStackEntry,
    stripePaymentAPI: StripePaymentAPI,
    profileBenefitAPI: BenefitAPI,
    navController: NavHostController,
    dataState: MainDataState,
    stripePaymentLauncher: StripeWebPaymentLauncher,
    currentDivination: MutableState<DivinationInterpretationInput?>
) {
    val entryId = entry.id
    // Uppercasing lets "membership" match "MEMBERSHIP". A missing argument becomes an empty
    // string, which skips the membership gate entirely.
    val benefitType = entry.arguments?.getString("benefitType").orEmpty().uppercase()
    // A negative id means no reference was passed.
    val bizRefId = entry.arguments?.getLong("bizRefId")?.takeIf { it >= 0 }
    val hasPremium = dataState.benefits?.premium
    // Keyed by the entry id, so each navigation to this route runs its own check, and the result
    // survives configuration changes.
    var attemptedLoad by rememberSaveable(entryId) { mutableStateOf(false) }
    var blockedAtEntry by rememberSaveable(entryId) { mutableStateOf(false) }
    // Restarts whenever the premium or loading flag changes. While premium is still null and a
    // load is running, it returns and waits for the next change.
    LaunchedEffect(benefitType, hasPremium, dataState.benefitsLoading) {
        if (benefitType != "MEMBERSHIP" || attemptedLoad) return@LaunchedEffect
        if (hasPremium == null) {
            if (!dataState.benefitsLoading) {
                dataState.refreshProfile()
            }
            return@LaunchedEffect
        }
        // Recorded once; later flag changes are ignored because attemptedLoad returns early.
        blockedAtEntry = hasPremium
        attemptedLoad = true
    }
    if (benefitType == "MEMBERSHIP" && !attemptedLoad) {
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
            AppLoadingOverlay(visible = true, message = stringResource(R.string.common_loading))
        }
    } else if (benefitType == "MEMBERSHIP" && blockedAtEntry) {
        LaunchedEffect(Unit) {
            // With no previous entry, this is the start destination, so Settings is pushed on top.
            if (navController.previousBackStackEntry == null) {
                navController.navigate(AppDestination.ProfileSettings.route)
            } else {
                // Settings may not be on the back stack when the route was opened elsewhere; this
                // screen is then replaced by Settings, so going back does not come here again.
                if (!navController.popBackStack(AppDestination.ProfileSettings.route, inclusive = false)) {
                    navController.popBackStack()
                    navController.navigate(AppDestination.ProfileSettings.route)
                }
            }
        }
    } else {
        // A null flag (not yet known, possible for non-membership types) counts as premium; only
        // an explicit false is treated as non-premium.
        val isPremium = hasPremium != false
        StripePurchaseScreen(
            api = stripePaymentAPI,
            benefitAPI = profileBenefitAPI,
            launcher = stripePaymentLauncher,
            benefitType = benefitType,
            bizRefId = bizRefId,
            onBack = {
                navController.popBackStack()
            },
            // Every return from checkout, whatever its status, refreshes the benefits; the page
            // stays so that its status message shows.
            onPaymentReturn = {
                dataState.refreshProfile()
            },
            onMembershipClick = {
                navController.navigate(AppDestination.ProfileMembership.route)
            },
            isPremium = isPremium,
            deepReadingInput = currentDivination.value
        )
    }
}
