package com.dalroza.zenora.ui

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.dalroza.zenora.core.analytics.AnalyticsService
import com.dalroza.zenora.core.appreview.shouldRedactCommerceMessage
import com.dalroza.zenora.core.navigation.AppDestination
import com.dalroza.zenora.core.networking.APICancellable
import com.dalroza.zenora.core.networking.APIError
import com.dalroza.zenora.core.networking.FrontAPIStatusCode
import com.dalroza.zenora.feature.blessing.BlessingMatch
import com.dalroza.zenora.feature.blessing.BlessingTemplateItem
import com.dalroza.zenora.feature.divination.DivinationDeepReading
import com.dalroza.zenora.feature.divination.DivinationInterpretationInput
import com.dalroza.zenora.feature.divination.DivinationQuestionAnalysis
import com.dalroza.zenora.feature.meditation.MeditationArrangedSession
import com.dalroza.zenora.feature.profile.ProfilePersonalInfoDraft
import com.dalroza.zenora.feature.sutra.ScriptureDailyInspiration

// Readers for state held by the authenticated app.
private fun readIntValue(state: MutableIntState): Int = state.intValue

private fun readBlessingMatch(state: MutableState<BlessingMatch?>): BlessingMatch? = state.value
private fun readBlessingTemplateItem(state: MutableState<BlessingTemplateItem?>): BlessingTemplateItem? = state.value
private fun readStringOptional(state: MutableState<String?>): String? = state.value
private fun readMeditationArrangedSession(state: MutableState<MeditationArrangedSession?>): MeditationArrangedSession? = state.value
private fun readDivinationQuestionAnalysis(state: MutableState<DivinationQuestionAnalysis?>): DivinationQuestionAnalysis? = state.value
private fun readDivinationInterpretationInput(state: MutableState<DivinationInterpretationInput?>): DivinationInterpretationInput? = state.value
private fun readDivinationDeepReading(state: MutableState<DivinationDeepReading?>): DivinationDeepReading? = state.value
private fun readSecondStringValue(state: MutableState<String>): String = state.value
private fun readProfilePersonalInfoDraft(state: MutableState<ProfilePersonalInfoDraft?>): ProfilePersonalInfoDraft? = state.value
private fun readScriptureDailyInspiration(state: MutableState<ScriptureDailyInspiration?>): ScriptureDailyInspiration? = state.value
private fun readApiCancellable(state: MutableState<APICancellable?>): APICancellable? = state.value

/**
 * Only indexes 0 and 1 are matched; any other index, including negative or out-of-range values,
 * counts as Profile. Keep this in step with mainTabAnalyticsEntry so screen and entry agree.
 */
private fun mainTabAnalyticsScreen(index: Int): AnalyticsService.Screen =
    when (index) {
        0 -> AnalyticsService.Screen.Today
        1 -> AnalyticsService.Screen.Wisdom
        else -> AnalyticsService.Screen.Profile
    }

/**
 * Same index rule as mainTabAnalyticsScreen: 0 is now_tab, 1 is wisdom_tab, anything else is
 * me_tab.
 */
private fun mainTabAnalyticsEntry(index: Int): String =
    when (index) {
        0 -> "now_tab"
        1 -> "wisdom_tab"
        else -> "me_tab"
    }

/**
 * Returns null for a null route and for any route not listed, so callers must handle the case
 * where no screen is reported.
 */
private fun analyticsScreenForRoute(route: String?): AnalyticsService.Screen? =
    when (route) {
        AppDestination.TodayWallpaperPreview.route -> AnalyticsService.Screen.TodayWallpaperPreview
        AppDestination.MeditationMoodSelection.route -> AnalyticsService.Screen.MeditationMood
        AppDestination.MeditationReasonSelection.route -> AnalyticsService.Screen.MeditationReason
        AppDestination.MeditationPlayer.route -> AnalyticsService.Screen.MeditationPlayer
        AppDestination.MeditationCompletion.route -> AnalyticsService.Screen.MeditationCompletion
        // Four blessing routes collapse into one Blessing screen, so analytics cannot tell them
        // apart.
        AppDestination.BlessingInput.route,
        AppDestination.BlessingTemplate.route,
        AppDestination.BlessingResult.route,
        AppDestination.BlessingHistory.route -> AnalyticsService.Screen.Blessing
        AppDestination.ZenMasterIntro.route -> AnalyticsService.Screen.ZenMasterIntro
        AppDestination.ZenMasterChat.route -> AnalyticsService.Screen.ZenMasterChat
        AppDestination.DivinationStart.route -> AnalyticsService.Screen.DivinationStart
        AppDestination.DivinationQuestion.route -> AnalyticsService.Screen.DivinationQuestion
        AppDestination.DivinationReview.route -> AnalyticsService.Screen.DivinationReview
        AppDestination.DivinationCasting.route -> AnalyticsService.Screen.DivinationCasting
        AppDestination.DivinationInterpretation.route -> AnalyticsService.Screen.DivinationInterpretation
        AppDestination.DivinationDeepReading.route -> AnalyticsService.Screen.DivinationDeepReading
        AppDestination.DivinationHistory.route -> AnalyticsService.Screen.DivinationHistory
        AppDestination.SutraHome.route -> AnalyticsService.Screen.SutraHome
        AppDestination.SutraRecallResult.route -> AnalyticsService.Screen.SutraRecommendations
        AppDestination.SutraDetail.route -> AnalyticsService.Screen.SutraDetail
        AppDestination.SutraReader.route -> AnalyticsService.Screen.SutraReader
        AppDestination.ProfileEdit.route -> AnalyticsService.Screen.ProfileEditProfile
        AppDestination.ProfilePersonalInfo.route -> AnalyticsService.Screen.ProfilePersonalInfoEdit
        AppDestination.ProfileBirthLocationSearch.route -> AnalyticsService.Screen.GeoBirthAddressSearch
        AppDestination.ProfileEnergyDetail.route -> AnalyticsService.Screen.ProfileEnergyDetail
        AppDestination.ProfileEnergyDeep.route -> AnalyticsService.Screen.ProfileEnergyDeepReading
        AppDestination.ProfileMembership.route -> AnalyticsService.Screen.ProfileMembershipStatus
        AppDestination.ProfilePurchaseHistory.route -> AnalyticsService.Screen.ProfilePurchaseHistory
        AppDestination.ProfileSettings.route -> AnalyticsService.Screen.ProfileSettings
        AppDestination.ProfileLanguageSettings.route -> AnalyticsService.Screen.ProfileLanguageSettings
        AppDestination.StripePurchase.route -> AnalyticsService.Screen.StripePurchase
        else -> null
    }

internal fun Context.openExternalURL(value: String) {
    // Any failure to launch is swallowed, for example when no installed app handles the URI, so a
    // bad or unhandled link does nothing and tells the caller nothing.
    runCatching {
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(value)))
    }
}

internal fun Throwable.userFacingMessage(
    networkUnavailable: String,
    timeout: String,
    unknown: String,
    reviewUsageLimit: String,
): String {
    // The redaction check runs before the error type is examined, so while it holds, every error,
    // including a server business message, is shown as reviewUsageLimit.
    if (shouldRedactCommerceMessage()) {
        return reviewUsageLimit
    }
    return when (this) {
        is APIError.Business -> serverMessage
        is APIError.FrontBusiness -> serverMessage
        is APIError.NetworkUnavailable -> networkUnavailable
        is APIError.RequestTimeout -> timeout
        else -> unknown
    }
}

internal fun Throwable.meditationArrangeMessage(
    networkUnavailable: String,
    timeout: String,
    unknown: String,
    quotaExhausted: String,
): String {
    // Only these three FrontBusiness codes map to quotaExhausted. Any other FrontBusiness code
    // falls through and shows its server message unless redaction applies.
    if (this is APIError.FrontBusiness && this.code in setOf(
            FrontAPIStatusCode.BenefitQuotaExceeded,
            FrontAPIStatusCode.BenefitDailyLimitExceeded,
            FrontAPIStatusCode.MembershipRequired,
        )
    ) {
        return quotaExhausted
    }
    // quotaExhausted is passed as reviewUsageLimit, so when commerce messages are redacted, any
    // error here also reads as the quota message.
    return userFacingMessage(networkUnavailable, timeout, unknown, quotaExhausted)
}
