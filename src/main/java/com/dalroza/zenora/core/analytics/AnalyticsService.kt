/*
 * Sends app events, screen views and user properties to Firebase Analytics through a single
 * process-wide object. `configure` must run first: until it stores the application context and the
 * Firebase instance, `log` and `logScreen` return without sending, and `syncUserIdentity` does
 * nothing. Each event's Bundle is built by `mergedParameters`, which adds shared context to the
 * caller's typed parameters. That context includes schema version, device and locale data, session
 * id, login and membership state, and the last screen shown. `logScreen` records a screen view and
 * then may emit follow-up events tied to particular screens. Identity and language are read from
 * caller-supplied lambdas each time they are needed, so later changes show up without
 * reconfiguring.
 */
package com.dalroza.zenora.core.analytics

import android.os.Build
import android.os.Bundle
import com.dalroza.zenora.BuildConfig
import com.google.firebase.analytics.FirebaseAnalytics
import java.util.Locale
import java.util.TimeZone
import java.util.UUID

/**
 * Holds mutable state, including the Firebase handle, providers and current screen, in a
 * singleton, so every caller in the process shares one session id and one notion of the current
 * screen.
 */
object AnalyticsService {
    /**
     * Attached to every event as `event_schema_version` by `mergedParameters`.
     */
    const val EventSchemaVersion = "1.0"

    /**
     * `analyticsName` is sent as the Firebase screen name and stored as the `source_screen` for
     * later events. The constant's own `name`, such as "ProfileSettings", is sent as the screen
     * class. The `analyticsName` values are sent exactly as written here.
     */
    enum class Screen(val analyticsName: String) {
        Root("root"),
        AppSplash("appSplash"),
        AuthEntry("authEntry"),

        OnboardingGoalSelection("onboardingGoalSelection"),
        OnboardingTransformationSelection("onboardingTransformationSelection"),
        OnboardingEnergyIntro("onboardingEnergyIntro"),
        OnboardingBirthDate("onboardingBirthDate"),
        OnboardingBirthTime("onboardingBirthTime"),
        OnboardingGenderSelection("onboardingGenderSelection"),
        OnboardingBirthLocation("onboardingBirthLocation"),
        OnboardingAnalysisLoading("onboardingAnalysisLoading"),
        OnboardingEnergyReport("onboardingEnergyReport"),
        OnboardingPathAnalysis("onboardingPathAnalysis"),
        OnboardingMembership("onboarding_membership"),

        Today("now_home"),
        Wisdom("wisdom_home"),
        ZenMasterIntro("zenMasterIntro"),
        ZenMasterChat("ai_chat"),
        Blessing("prayer_write_wish"),
        BlessingFulfillment("blessingFulfillment"),
        DivinationStart("divinationStart"),
        DivinationQuestion("divination_input"),
        DivinationQuotaPurchase("divinationQuotaPurchase"),
        DivinationDeepReadingQuotaPurchase("divinationDeepReadingQuotaPurchase"),
        DivinationReview("divinationReview"),
        DivinationCasting("divinationCasting"),
        DivinationInterpretation("divinationInterpretation"),
        DivinationDeepReading("divinationDeepReading"),
        DivinationHistory("divinationHistory"),
        MeditationMood("meditationMood"),
        MeditationReason("meditationReason"),
        SutraHome("sutra_home"),
        SutraRecommendations("sutra_recommendations"),
        SutraDetail("sutra_detail"),
        SutraReader("sutra_reader"),
        MeditationPlayer("meditationPlayer"),
        MeditationCompletion("meditationCompletion"),

        Profile("me_home"),
        ProfileEnergyDetail("daily_energy_detail"),
        ProfileEnergyDeepReading("profileEnergyDeepReading"),
        ProfileMembershipStatus("membership"),
        ProfilePurchaseHistory("purchase_history"),
        ProfileSettings("profileSettings"),
        ProfileEditProfile("profileEditProfile"),
        ProfileLanguageSettings("profileLanguageSettings"),
        ProfilePersonalInfoEdit("profilePersonalInfoEdit"),
        GeoBirthAddressSearch("geoBirthAddressSearch"),
        TodayWallpaperPreview("todayWallpaperPreview"),
        StripePurchase("stripePurchase")
    }

    /**
     * `rawValue` is the event name passed to `FirebaseAnalytics.logEvent`.
     */
    enum class Event(val rawValue: String) {
        AppLaunchCompleted("app_launch_completed"),
        DeepLinkReceived("deep_link_received"),
        OnboardingStarted("onboarding_started"),
        OnboardingStepViewed("onboarding_step_viewed"),
        OnboardingStepCompleted("onboarding_step_completed"),
        OnboardingCTAClicked("onboarding_cta_clicked"),
        OnboardingStepSkipped("onboarding_step_skipped"),
        OnboardingCompleted("onboarding_completed"),
        OnboardingGoalSelected("onboarding_goal_selected"),
        OnboardingTransformationSelected("onboarding_transformation_selected"),
        OnboardingBirthInfoSubmitted("onboarding_birth_info_submitted"),
        OnboardingProfileGenerationStarted("onboarding_profile_generation_started"),
        OnboardingProfileGenerationCompleted("onboarding_profile_generation_completed"),
        OnboardingProfileGenerationFailed("onboarding_profile_generation_failed"),
        OnboardingEnergyProfileViewed("onboarding_energy_profile_viewed"),
        OnboardingJourneyViewed("onboarding_journey_viewed"),
        OnboardingMembershipSkipped("onboarding_membership_skipped"),
        OnboardingPracticeSkipped("onboarding_practice_skipped"),

        AuthStarted("auth_started"),
        Login("login"),
        AuthFailed("auth_failed"),
        EmailCodeRequested("email_code_requested"),
        EmailCodeVerified("email_code_verified"),
        EmailCodeVerificationFailed("email_code_verification_failed"),

        TabViewed("tab_viewed"),
        TabSelected("tab_selected"),
        FeatureCardClicked("feature_card_clicked"),

        MeditationStarted("meditation_started"),
        MeditationPaused("meditation_paused"),
        MeditationCompleted("meditation_completed"),
        MeditationCancelled("meditation_cancelled"),
        MoodSelected("mood_selected"),
        MoodSelectionSkipped("mood_selection_skipped"),
        MeditationReasonSelected("meditation_reason_selected"),
        MeditationReasonSkipped("meditation_reason_skipped"),
        MeditationRecommendationClicked("meditation_recommendation_clicked"),

        MeditationGenerationStarted("meditation_generation_started"),
        MeditationGenerationCompleted("meditation_generation_completed"),
        MeditationGenerationFailed("meditation_generation_failed"),
        MeditationAudioError("meditation_audio_error"),

        PrayerWriteWishViewed("prayer_write_wish_viewed"),
        PrayerWishSubmitted("prayer_wish_submitted"),
        PrayerGenerationStarted("prayer_generation_started"),
        PrayerGenerationCompleted("prayer_generation_completed"),
        PrayerGenerationFailed("prayer_generation_failed"),
        PrayerTemplateSelected("prayer_template_selected"),
        PrayerTemplateUsed("prayer_template_used"),
        PrayerStarted("prayer_started"),
        PrayerHistoryViewed("prayer_history_viewed"),
        PrayerTemplateButtonClicked("prayer_template_button_clicked"),
        PrayerTemplateCategorySelected("prayer_template_category_selected"),
        PrayerGeneratedViewed("prayer_generated_viewed"),
        PrayerCompleted("prayer_completed"),
        PrayerDetailViewed("prayer_detail_viewed"),

        DivinationStarted("divination_started"),
        DivinationQuestionSubmitted("divination_question_submitted"),
        DivinationIntentAnalysisCompleted("divination_intent_analysis_completed"),
        DivinationIntentConfirmed("divination_intent_confirmed"),
        DivinationIntentModified("divination_intent_modified"),
        DivinationResultViewed("divination_result_viewed"),
        DivinationInterpretationViewed("divination_interpretation_viewed"),
        DeepInterpretationClicked("deep_interpretation_clicked"),
        DeepInterpretationViewed("deep_interpretation_viewed"),
        DivinationHistoryViewed("divination_history_viewed"),
        DivinationSubmitted("divination_submitted"),
        DivinationShakeCompleted("divination_shake_completed"),
        DivinationLineGenerated("divination_line_generated"),
        DivinationHexagramGenerated("divination_hexagram_generated"),
        DivinationFailed("divination_failed"),

        MeItemClicked("me_item_clicked"),
        DailyWallpaperViewed("daily_wallpaper_viewed"),
        DailyQuoteCardViewed("daily_quote_card_viewed"),
        DailyQuoteCardClicked("daily_quote_card_clicked"),
        AiChatViewed("ai_chat_viewed"),
        AiChatMessageSent("ai_chat_message_sent"),
        AiChatResponseDisplayed("ai_chat_response_displayed"),
        AiChatResponseFailed("ai_chat_response_failed"),
        FiveElementsEntryClicked("five_elements_entry_clicked"),
        DailyEnergyViewed("daily_energy_viewed"),
        FiveElementsViewed("five_elements_viewed"),
        EnergyDeepReadingClicked("energy_deep_reading_clicked"),
        MembershipPageViewed("membership_page_viewed"),
        MembershipBenefitsViewed("membership_benefits_viewed"),
        QuotaExhausted("quota_exhausted"),
        PaywallViewed("paywall_viewed"),
        FeaturePurchasePageViewed("feature_purchase_page_viewed"),
        PaywallPackageSelected("paywall_package_selected"),
        PurchaseButtonClicked("purchase_button_clicked"),
        BeginCheckout("begin_checkout"),
        Purchase("purchase"),
        PurchaseFailed("purchase_failed"),
        PurchaseCancelled("purchase_cancelled"),
        EntitlementUpdated("entitlement_updated"),
        PurchaseHistoryViewed("purchase_history_viewed")
    }

    /**
     * `rawValue` is the Bundle key. `MembershipStatus`, `MembershipPeriod`, `SourceScreen` and
     * `EventId` are also used internally, as base Bundle keys or as user property names.
     */
    enum class Parameter(val rawValue: String) {
        Source("source"),
        EntryPoint("entry_point"),
        SourceScreen("source_screen"),
        FeatureName("feature_name"),
        FlowId("flow_id"),
        ChatSessionId("chat_session_id"),
        MessageIndex("message_index"),
        WishLengthBucket("wish_length_bucket"),
        QuestionLengthBucket("question_length_bucket"),
        EventId("event_id"),
        ProductId("product_id"),
        PurchaseType("purchase_type"),
        PurchaseReason("purchase_reason"),
        Quantity("quantity"),
        DurationSeconds("duration_seconds"),
        CompletionRate("completion_rate"),
        PauseSource("pause_source"),
        QuotaType("quota_type"),
        PaywallReason("paywall_reason"),
        PackagePosition("package_position"),
        MembershipPeriod("membership_period"),
        MembershipStatus("membership_status"),
        ErrorCode("error_code"),
        ErrorStage("error_stage"),
        FailureReason("failure_reason"),
        ResultStatus("result_status"),
        Method("method"),
        StepName("step_name"),
        StepIndex("step_index"),
        CtaName("cta_name"),
        BirthDateProvided("birth_date_provided"),
        BirthLocationProvided("birth_location_provided"),
        BirthTimeProvided("birth_time_provided"),
        BirthTimeDefaulted("birth_time_defaulted"),
        GenderProvided("gender_provided"),
        GoalCategory("goal_category"),
        TransformationCategory("transformation_category"),
        InputMethod("input_method"),
        LengthBucket("length_bucket"),
        ScreenName("screen_name"),
        PaywallId("paywall_id"),
        UpdateSource("update_source"),
        Value("value"),
        Currency("currency")
    }

    /**
     * Typed parameter values. `mergedParameters` maps each subtype to a Bundle put: `Text` becomes
     * a string cut to 100 characters, `Integer` a long, `Decimal` a double, and `BooleanValue` a
     * long 1 or 0.
     */
    sealed interface Value {
        data class Text(val value: String) : Value
        data class Integer(val value: Long) : Value
        data class Decimal(val value: Double) : Value
        data class BooleanValue(val value: Boolean) : Value
    }

    /**
     * Snapshot returned by the identity provider. The defaults describe a logged-out, non-member
     * user with no id, which is also what the fallback provider returns before `configure`.
     */
    data class Identity(
        val anonymousUserId: Long? = null,
        val isLoggedIn: Boolean = false,
        val isMember: Boolean = false
    )

    /**
     * Null until `configure`. `syncUserIdentity` checks this to decide whether to do anything.
     */
    private var analytics: FirebaseAnalytics? = null
    /**
     * Null until `configure`. `log` and `logScreen` return early while it is null, and pass it to
     * the privacy check once set.
     */
    private var applicationContext: android.content.Context? = null
    /**
     * Called on every event and on every identity sync, so it should be cheap and return the
     * current state.
     */
    private var identityProvider: () -> Identity = { Identity() }
    /**
     * Falls back to the device default locale as a BCP 47 tag, for example "en-US", until
     * `configure` replaces it.
     */
    private var languageProvider: () -> String = { Locale.getDefault().toLanguageTag() }
    /**
     * Sent as `source_screen` on every event. It is updated only by a `logScreen` call that passes
     * the privacy check.
     */
    private var currentScreenName: String = "unknown"
    /**
     * Created once, when the object is first accessed, so it stays the same for the life of the
     * process.
     */
    private val sessionId: String = UUID.randomUUID().toString()

    fun configure(
        context: android.content.Context,
        identityProvider: () -> Identity,
        languageProvider: () -> String
    ) {
        // Stores the application context rather than the passed context, so an Activity passed in
        // is not held by this singleton.
        applicationContext = context.applicationContext
        analytics = FirebaseAnalytics.getInstance(context.applicationContext)
        this.identityProvider = identityProvider
        this.languageProvider = languageProvider
        // Sets up the privacy controller before any event can be logged, because `log` and
        // `logScreen` consult it on each call.
        AnalyticsPrivacyController.configure(context.applicationContext)
        // Runs last because it returns early while `analytics` is null and reads both providers
        // assigned just above.
        syncUserIdentity()
    }

    /**
     * Returns without sending when `configure` has not run or when the privacy controller reports
     * analytics disabled. Unlike screen views, each event gets a fresh random `event_id`.
     */
    fun log(event: Event, parameters: Map<Parameter, Value> = emptyMap()) {
        val context = applicationContext ?: return
        if (!AnalyticsPrivacyController.isAnalyticsEnabled(context)) return
        analytics?.logEvent(event.rawValue, mergedParameters(parameters, includeEventId = true))
    }

    /**
     * The privacy check comes before the screen name is recorded. While analytics is disabled,
     * `source_screen` keeps pointing at the last screen logged while it was enabled.
     */
    fun logScreen(screen: Screen, parameters: Map<Parameter, Value> = emptyMap()) {
        val context = applicationContext ?: return
        if (!AnalyticsPrivacyController.isAnalyticsEnabled(context)) return
        // Updated before the Bundle is built, so this screen view and the derived events that
        // follow all carry this screen as `source_screen`.
        currentScreenName = screen.analyticsName
        // The Firebase screen name and class keys are written after the merged parameters. Any
        // caller value under the same keys is overwritten.
        val values = mergedParameters(parameters).apply {
            putString(FirebaseAnalytics.Param.SCREEN_NAME, screen.analyticsName)
            putString(FirebaseAnalytics.Param.SCREEN_CLASS, screen.name)
        }
        analytics?.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, values)
        // Derived events go through `log`, so each repeats the privacy check and gets its own
        // `event_id`.
        logScreenDerivedEvent(screen)
    }

    /**
     * Public so callers can re-run it after login, logout or a membership change. Each call
     * rereads both providers and overwrites the user id and the three user properties.
     */
    fun syncUserIdentity() {
        if (analytics == null) return
        val identity = identityProvider()
        // A null anonymous id passes null to `setUserId`, which clears any previously set Firebase
        // user id.
        analytics?.setUserId(identity.anonymousUserId?.toString())
        // User property values are "active" for members and "free" otherwise. This matches the
        // `membership_status` value that `mergedParameters` puts on each event.
        analytics?.setUserProperty(Parameter.MembershipStatus.rawValue, if (identity.isMember) "active" else "free")
        // Set from the same `isMember` flag as the status: "active" for members, "none" otherwise.
        analytics?.setUserProperty(Parameter.MembershipPeriod.rawValue, if (identity.isMember) "active" else "none")
        analytics?.setUserProperty("preferred_language", languageProvider())
    }

    /**
     * Groups a text length so raw wish or question lengths are not sent. For example, 0 or any
     * negative gives "empty", 20 gives "short", 21 gives "medium", 300 gives "long" and 301 gives
     * "very_long".
     */
    fun lengthBucket(length: Int): String = when {
        length <= 0 -> "empty"
        length <= 20 -> "short"
        length <= 100 -> "medium"
        length <= 300 -> "long"
        else -> "very_long"
    }

    /**
     * Maps some screen views to extra named events with fixed parameters. Screens without a branch
     * produce only the screen view.
     */
    private fun logScreenDerivedEvent(screen: Screen) {
        when (screen) {
            Screen.Today -> log(Event.TabViewed, mapOf(Parameter.EntryPoint to Value.Text("now_tab")))
            Screen.Wisdom -> log(Event.TabViewed, mapOf(Parameter.EntryPoint to Value.Text("wisdom_tab")))
            Screen.Profile -> log(Event.TabViewed, mapOf(Parameter.EntryPoint to Value.Text("me_tab")))
            Screen.Blessing -> log(Event.PrayerWriteWishViewed, mapOf(Parameter.EntryPoint to Value.Text("feature")))
            Screen.DivinationStart -> log(Event.DivinationStarted, mapOf(Parameter.EntryPoint to Value.Text("feature")))
            Screen.ZenMasterChat -> log(Event.AiChatViewed, mapOf(Parameter.EntryPoint to Value.Text("wisdom_tab")))
            // Two events are logged here, each with its own event id, both marked "success".
            Screen.DivinationInterpretation -> {
                log(Event.DivinationResultViewed, mapOf(Parameter.ResultStatus to Value.Text("success")))
                log(Event.DivinationInterpretationViewed, mapOf(Parameter.ResultStatus to Value.Text("success")))
            }
            Screen.DivinationDeepReading -> log(Event.DeepInterpretationViewed, mapOf(Parameter.ResultStatus to Value.Text("success")))
            // Logs both a daily energy view and a five elements view, each with entry point
            // "me_tab".
            Screen.ProfileEnergyDetail -> {
                log(Event.DailyEnergyViewed, mapOf(Parameter.EntryPoint to Value.Text("me_tab")))
                log(Event.FiveElementsViewed, mapOf(Parameter.EntryPoint to Value.Text("me_tab")))
            }
            // Both membership screens log the same pair: a membership page view, then a paywall
            // view with paywall id "membership".
            Screen.OnboardingMembership, Screen.ProfileMembershipStatus -> {
                log(Event.MembershipPageViewed, mapOf(Parameter.EntryPoint to Value.Text("membership_entry")))
                log(
                    Event.PaywallViewed,
                    mapOf(
                        Parameter.PaywallId to Value.Text("membership"),
                        Parameter.PurchaseReason to Value.Text("membership_entry")
                    )
                )
            }
            else -> Unit
        }
    }

    /**
     * Builds a new Bundle for each event. Base keys are written first and caller parameters last,
     * so a caller value under the same raw key, for example `source_screen` or
     * `membership_status`, replaces the base value.
     */
    private fun mergedParameters(
        parameters: Map<Parameter, Value>,
        includeEventId: Boolean = false
    ): Bundle {
        // Read once per Bundle, so `is_logged_in` and `membership_status` come from the same
        // snapshot.
        val identity = identityProvider()
        return Bundle().apply {
            putString("event_schema_version", EventSchemaVersion)
            putString("platform", "android")
            putString("app_version", BuildConfig.VERSION_NAME)
            putString("os_version", Build.VERSION.RELEASE)
            putString("locale", languageProvider())
            putString("timezone", TimeZone.getDefault().id)
            // Uses the default locale's country code. When that code is blank, the value sent is
            // "unknown".
            putString("country", Locale.getDefault().country.ifBlank { "unknown" })
            putString("session_id", sessionId)
            // Always sent as "unknown". Nothing here detects the network.
            putString("network_type", "unknown")
            // Written as a long 1 or 0, the same encoding used for `Value.BooleanValue`.
            putLong("is_logged_in", if (identity.isLoggedIn) 1L else 0L)
            putString(Parameter.MembershipStatus.rawValue, if (identity.isMember) "active" else "free")
            putString(Parameter.SourceScreen.rawValue, currentScreenName)
            // Only `log` passes true. Screen view Bundles from `logScreen` have no `event_id`
            // unless the caller supplies one.
            if (includeEventId) {
                putString(Parameter.EventId.rawValue, UUID.randomUUID().toString())
            }
            // Map iteration order decides nothing here, because each key in the map appears at
            // most once.
            parameters.forEach { (key, value) ->
                when (value) {
                    is Value.Text -> putString(key.rawValue, value.value.take(100))
                    is Value.Integer -> putLong(key.rawValue, value.value)
                    is Value.Decimal -> putDouble(key.rawValue, value.value)
                    is Value.BooleanValue -> putLong(key.rawValue, if (value.value) 1L else 0L)
                }
            }
        }
    }
}
