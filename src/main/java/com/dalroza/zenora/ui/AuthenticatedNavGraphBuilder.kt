/*
 * Registers the app's composable destinations on a NavGraphBuilder, binding each AppDestination
 * route to a content composable and passing it the APIs, callbacks and shared state it needs. All
 * dependencies arrive through the constructor, and invoke performs the whole registration in one
 * pass. MutableState holders passed to several destinations tie multi-step flows together: the
 * divination, blessing, profile-info and meditation screens each share one holder across
 * navigation steps instead of passing values as route arguments. The reviewMode and
 * commerceEnabled flags decide whether the Sutra and the membership/payment destinations exist in
 * the graph at all.
 */
package com.dalroza.zenora.ui

import android.content.Context

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.MutableState
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.composable
import androidx.navigation.navArgument

import com.dalroza.zenora.core.auth.AuthSessionManager
import com.dalroza.zenora.core.benefits.BenefitAPI
import com.dalroza.zenora.core.navigation.AppDestination
import com.dalroza.zenora.core.payment.PurchaseHistoryAPI
import com.dalroza.zenora.core.payment.StripePaymentAPI
import com.dalroza.zenora.core.payment.StripeWebPaymentLauncher
import com.dalroza.zenora.core.recommendations.SceneRecommendAPI
import com.dalroza.zenora.feature.blessing.BlessingAPI
import com.dalroza.zenora.feature.blessing.BlessingMatch
import com.dalroza.zenora.feature.blessing.BlessingTemplateItem
import com.dalroza.zenora.feature.divination.DivinationAPI
import com.dalroza.zenora.feature.divination.DivinationAnalyzeAPI
import com.dalroza.zenora.feature.divination.DivinationDeepReading
import com.dalroza.zenora.feature.divination.DivinationInterpretationInput
import com.dalroza.zenora.feature.divination.DivinationQuestionAnalysis
import com.dalroza.zenora.feature.meditation.MeditationArrangeAPI
import com.dalroza.zenora.feature.meditation.MeditationArrangedSession
import com.dalroza.zenora.feature.profile.ProfilePersonalInfoDraft
import com.dalroza.zenora.feature.profile.data.ProfileDataAPI
import com.dalroza.zenora.feature.sutra.ScriptureAPI
import com.dalroza.zenora.feature.sutra.ScriptureDailyInspiration
import com.dalroza.zenora.feature.zenmaster.ZenMasterChatAPI
import com.dalroza.zenora.feature.zenmaster.ZenMasterPreferences

/**
 * Implements the function type (NavGraphBuilder) -> Unit, so an instance can be used wherever a
 * graph-building lambda is expected. Every property is a val read when invoke or a destination
 * lambda runs. reviewMode, commerceEnabled and playbackRequestId are therefore fixed for any graph
 * built from this instance. Values that must change while the graph exists travel through the
 * MutableState holders, whose contents can change without rebuilding.
 */
internal class AuthenticatedNavGraphBuilder(
    private val reviewMode: Boolean,
    private val commerceEnabled: Boolean,
    private val padding: PaddingValues,
    private val mainTabPagerState: PagerState,
    private val openWallpaperPreview: (String) -> Unit,
    private val openMeditationSelection: () -> Unit,
    private val openBlessingInput: () -> Unit,
    private val openDivinationStart: () -> Unit,
    private val openZenMaster: () -> Unit,
    private val openSutra: () -> Unit,
    private val openProfileSettings: () -> Unit,
    private val openProfileEdit: () -> Unit,
    private val openProfileEnergy: () -> Unit,
    private val openProfileMembership: () -> Unit,
    private val dataState: MainDataState,
    private val navController: NavHostController,
    private val scriptureDailyState: MutableState<ScriptureDailyInspiration?>,
    private val wallpaperPreviewUrlState: MutableState<String?>,
    private val blessingAPI: BlessingAPI,
    private val blessingResultState: MutableState<BlessingMatch?>,
    private val selectedBlessingTemplateState: MutableState<BlessingTemplateItem?>,
    private val zenMasterPreferences: ZenMasterPreferences,
    private val zenMasterAPI: ZenMasterChatAPI,
    private val zenMasterBenefitAPI: BenefitAPI,
    private val selectMainTab: (Int) -> Unit,
    private val divinationAnalyzeAPI: DivinationAnalyzeAPI,
    private val profileBenefitAPI: BenefitAPI,
    private val divinationAnalysisState: MutableState<DivinationQuestionAnalysis?>,
    private val divinationAPI: DivinationAPI,
    private val divinationInterpretationState: MutableState<DivinationInterpretationInput?>,
    private val divinationDeepReadingState: MutableState<DivinationDeepReading?>,
    private val scriptureAPI: ScriptureAPI,
    private val sessionManager: AuthSessionManager,
    private val profilePersonalInfoDraftState: MutableState<ProfilePersonalInfoDraft?>,
    private val profileDataAPI: ProfileDataAPI,
    private val purchaseHistoryAPI: PurchaseHistoryAPI,
    private val stripePaymentAPI: StripePaymentAPI,
    private val stripePaymentLauncher: StripeWebPaymentLauncher,
    private val context: Context,
    private val meditationPracticeContentState: MutableState<String>,
    private val meditationSessionState: MutableState<MeditationArrangedSession?>,
    private val playbackRequestId: String?,
    private val meditationAPI: MeditationArrangeAPI,
    private val recommendAPI: SceneRecommendAPI,
) : (NavGraphBuilder) -> Unit {
    // Route strings come from AppDestination, so a path is changed there and not here. Each
    // composable lambda runs only when its route is shown, and reads the captured properties at
    // that time. Navigating to a route skipped by the reviewMode or commerceEnabled checks fails,
    // because Navigation finds no matching destination in the graph.
    override fun invoke(graph: NavGraphBuilder) {
        // The main destination receives the pager state and the open* callbacks, so tab selection
        // and jumps into features are driven by code outside this class. scriptureDailyState is
        // given to no other destination registered here.
        graph.composable(AppDestination.Main.route) { entry ->
            MainRouteContent(
                paddingValues = padding,
                pagerState = mainTabPagerState,
                openWallpaperPreview = openWallpaperPreview,
                openMeditationSelection = openMeditationSelection,
                openBlessingInput = openBlessingInput,
                openDivinationStart = openDivinationStart,
                openZenMaster = openZenMaster,
                openSutra = openSutra,
                openProfileSettings = openProfileSettings,
                openProfileEdit = openProfileEdit,
                openProfileEnergy = openProfileEnergy,
                openProfileMembership = openProfileMembership,
                dataState = dataState,
                reviewMode = reviewMode,
                navController = navController,
                scriptureDaily = scriptureDailyState,
            )
        }

        // The preview URL comes from wallpaperPreviewUrlState rather than a route argument. No
        // other destination registered here receives that holder.
        graph.composable(AppDestination.TodayWallpaperPreview.route) { entry ->
            WallpaperPreviewContent(
                wallpaperPreviewUrlState = wallpaperPreviewUrlState,
                navController = navController,
            )
        }

        // The input screen shares blessingResultState with BlessingResult, and
        // selectedBlessingTemplateState with BlessingTemplate, ZenMasterChat and
        // MeditationCompletion. The same template holder is therefore visible from three separate
        // flows.
        graph.composable(AppDestination.BlessingInput.route) { entry ->
            BlessingInputContent(
                commerceEnabled = commerceEnabled,
                dataState = dataState,
                navController = navController,
                blessingApi = blessingAPI,
                blessingResult = blessingResultState,
                selectedBlessingTemplate = selectedBlessingTemplateState,
            )
        }

        // The template picker gets the same selectedBlessingTemplateState as the input screen, so
        // a choice stored there is seen by the input screen after returning.
        graph.composable(AppDestination.BlessingTemplate.route) { entry ->
            BlessingTemplateContent(
                blessingAPI = blessingAPI,
                navController = navController,
                selectedBlessingTemplateState = selectedBlessingTemplateState,
            )
        }

        // The result screen reads the blessingResultState holder that the input screen also holds.
        // Because the holder outlives this destination, a value from an earlier blessing stays in
        // it until overwritten.
        graph.composable(AppDestination.BlessingResult.route) { entry ->
            BlessingResultContent(
                blessingAPI = blessingAPI,
                blessingResultState = blessingResultState,
                navController = navController,
            )
        }

        // The history screen gets no shared state holder, only the API and the commerce flag.
        graph.composable(AppDestination.BlessingHistory.route) { entry ->
            BlessingHistoryContent(
                blessingAPI = blessingAPI,
                commerceEnabled = commerceEnabled,
                navController = navController,
            )
        }

        // The intro screen receives the preferences object but no chat API.
        graph.composable(AppDestination.ZenMasterIntro.route) { entry ->
            ZenMasterIntroContent(
                zenMasterPreferences = zenMasterPreferences,
                navController = navController,
            )
        }

        // Uses zenMasterBenefitAPI, a separate BenefitAPI instance from the profileBenefitAPI
        // given to the divination, membership and purchase screens. It also receives selectMainTab
        // and the shared blessing-template holder.
        graph.composable(AppDestination.ZenMasterChat.route) { entry ->
            ZenMasterChatContent(
                zenMasterAPI = zenMasterAPI,
                zenMasterBenefitAPI = zenMasterBenefitAPI,
                dataState = dataState,
                reviewMode = reviewMode,
                selectMainTab = selectMainTab,
                navController = navController,
                selectedBlessingTemplate = selectedBlessingTemplateState,
            )
        }

        // The divination start screen gets only the nav controller, so no divination state is
        // touched until the question step.
        graph.composable(AppDestination.DivinationStart.route) { entry ->
            DivinationStartContent(
                navController = navController,
            )
        }

        // divinationAnalysisState is shared with the Review and Casting destinations.
        // profileBenefitAPI and commerceEnabled are passed so benefit checks are available on this
        // step.
        graph.composable(AppDestination.DivinationQuestion.route) { entry ->
            DivinationQuestionContent(
                divinationAnalyzeAPI = divinationAnalyzeAPI,
                profileBenefitAPI = profileBenefitAPI,
                commerceEnabled = commerceEnabled,
                navController = navController,
                divinationAnalysis = divinationAnalysisState,
            )
        }

        // The review screen works only on the analysis holder filled in the question step.
        graph.composable(AppDestination.DivinationReview.route) { entry ->
            DivinationReviewContent(
                divinationAnalysis = divinationAnalysisState,
                navController = navController,
            )
        }

        // Casting is the only destination given both divinationAnalysisState and
        // divinationInterpretationState, which bridges the question steps to the interpretation
        // steps. Its exit transition is set here, and the matching enter transition is on
        // DivinationInterpretation.
        graph.composable(
            AppDestination.DivinationCasting.route,
            exitTransition = DivinationCastingExitTransition,
        ) { entry ->
            DivinationCastingContent(
                divinationAnalysis = divinationAnalysisState,
                divinationAPI = divinationAPI,
                navController = navController,
                dataState = dataState,
                divinationInterpretation = divinationInterpretationState,
            )
        }

        // The enter transition pairs with Casting's exit transition. divinationDeepReadingState is
        // shared only with the DeepReading destination.
        graph.composable(
            AppDestination.DivinationInterpretation.route,
            enterTransition = DivinationInterpretationEnterTransition,
        ) { entry ->
            DivinationInterpretationContent(
                divinationInterpretationState = divinationInterpretationState,
                divinationAPI = divinationAPI,
                profileBenefitAPI = profileBenefitAPI,
                commerceEnabled = commerceEnabled,
                navController = navController,
                dataState = dataState,
                divinationDeepReadingState = divinationDeepReadingState,
            )
        }

        // Receives both the interpretation and deep-reading holders but no API, so it works only
        // from state that other destinations hold.
        graph.composable(AppDestination.DivinationDeepReading.route) { entry ->
            DivinationDeepReadingContent(
                divinationInterpretationState = divinationInterpretationState,
                divinationDeepReadingState = divinationDeepReadingState,
                navController = navController,
            )
        }

        // The history screen shares divinationInterpretationState with the casting,
        // interpretation, deep-reading and Stripe purchase destinations.
        graph.composable(AppDestination.DivinationHistory.route) { entry ->
            DivinationHistoryContent(
                divinationAPI = divinationAPI,
                navController = navController,
                divinationInterpretationState = divinationInterpretationState,
            )
        }

        // Sutra screens are only registered outside review mode.
        if (!reviewMode) {
            // The Sutra entry screen takes no route arguments, only the scripture API.
            graph.composable(AppDestination.SutraHome.route) { entry ->
                SutraHomeContent(
                    scriptureAPI = scriptureAPI,
                    navController = navController,
                )
            }

            // For Navigation to fill the value, the name "emotion" must match the placeholder in
            // AppDestination.SutraRecallResult.route. EmotionArgument configures its type and
            // defaults. The back stack entry is passed so the content reads the value from its
            // arguments.
            graph.composable(
                AppDestination.SutraRecallResult.route,
                arguments = listOf(navArgument("emotion", EmotionArgument)),
            ) { entry ->
                SutraRecallResultContent(
                    scriptureAPI = scriptureAPI,
                    navController = navController,
                    entry = entry,
                )
            }

            // Declares "scriptureCode" with DetailScriptureCodeArgument, while the reader route
            // uses ReaderScriptureCodeArgument for the same name. The two routes can therefore
            // configure that argument independently.
            graph.composable(
                AppDestination.SutraDetail.route,
                arguments = listOf(navArgument("scriptureCode", DetailScriptureCodeArgument)),
            ) { entry ->
                SutraDetailContent(
                    scriptureAPI = scriptureAPI,
                    navController = navController,
                    entry = entry,
                )
            }

            // Both names must match placeholders in the reader route. The entry carries the parsed
            // passageCode and scriptureCode to the content.
            graph.composable(
                AppDestination.SutraReader.route,
                arguments = listOf(
                    navArgument("passageCode", PassageCodeArgument),
                    navArgument("scriptureCode", ReaderScriptureCodeArgument),
                ),
            ) { entry ->
                SutraReaderContent(
                    scriptureAPI = scriptureAPI,
                    navController = navController,
                    entry = entry,
                )
            }
        }

        // profilePersonalInfoDraftState is shared with ProfilePersonalInfo and
        // ProfileBirthLocationSearch. A draft built across those screens lives in one holder
        // rather than in route arguments.
        graph.composable(AppDestination.ProfileEdit.route) { entry ->
            ProfileEditContent(
                sessionManager = sessionManager,
                dataState = dataState,
                navController = navController,
                profilePersonalInfoDraft = profilePersonalInfoDraftState,
            )
        }

        // Gets the same draft holder as ProfileEdit and ProfileBirthLocationSearch, plus the
        // session manager and dataState.
        graph.composable(AppDestination.ProfilePersonalInfo.route) { entry ->
            ProfilePersonalInfoContent(
                sessionManager = sessionManager,
                profilePersonalInfoDraft = profilePersonalInfoDraftState,
                navController = navController,
                dataState = dataState,
            )
        }

        // The location search writes into the same draft holder, so a picked location is seen by
        // the other profile screens that share it.
        graph.composable(AppDestination.ProfileBirthLocationSearch.route) { entry ->
            ProfileBirthLocationSearchContent(
                sessionManager = sessionManager,
                profilePersonalInfoDraft = profilePersonalInfoDraftState,
                navController = navController,
            )
        }

        // Registered whatever the commerce setting, but it still receives commerceEnabled so the
        // screen itself can vary by that flag.
        graph.composable(AppDestination.ProfileEnergyDetail.route) { entry ->
            ProfileEnergyDetailContent(
                dataState = dataState,
                commerceEnabled = commerceEnabled,
                profileDataAPI = profileDataAPI,
                navController = navController,
            )
        }

        // Uses only profileDataAPI and navigation, with no shared state holder.
        graph.composable(AppDestination.ProfileEnergyDeep.route) { entry ->
            ProfileEnergyDeepContent(
                profileDataAPI = profileDataAPI,
                navController = navController,
            )
        }

        // Membership and payment screens are only registered when commerce is enabled.
        if (commerceEnabled) {
            // Membership is the only destination in this block given reviewMode, in addition to
            // the profile BenefitAPI and dataState.
            graph.composable(AppDestination.ProfileMembership.route) { entry ->
                ProfileMembershipContent(
                    profileBenefitAPI = profileBenefitAPI,
                    dataState = dataState,
                    reviewMode = reviewMode,
                    navController = navController,
                )
            }

            // Purchase history needs only its own API and the nav controller.
            graph.composable(AppDestination.ProfilePurchaseHistory.route) { entry ->
                ProfilePurchaseHistoryContent(
                    purchaseHistoryAPI = purchaseHistoryAPI,
                    navController = navController,
                )
            }

            // The names "benefitType" and "bizRefId" must match the placeholders in the Stripe
            // purchase route for the entry to carry them. This is the only destination outside the
            // divination flow given divinationInterpretationState, which it receives as
            // currentDivination.
            graph.composable(
                AppDestination.StripePurchase.route,
                arguments = listOf(
                    navArgument("benefitType", BenefitTypeArgument),
                    navArgument("bizRefId", BizRefIdArgument),
                ),
            ) { entry ->
                StripePurchaseContent(
                    dataState = dataState,
                    stripePaymentAPI = stripePaymentAPI,
                    profileBenefitAPI = profileBenefitAPI,
                    stripePaymentLauncher = stripePaymentLauncher,
                    navController = navController,
                    currentDivination = divinationInterpretationState,
                    entry = entry,
                )
            }
        }

        // Settings is the only destination handed the Context held by this builder, along with the
        // session manager.
        graph.composable(AppDestination.ProfileSettings.route) { entry ->
            ProfileSettingsContent(
                context = context,
                navController = navController,
                sessionManager = sessionManager,
            )
        }

        // The language settings screen receives nothing but the nav controller.
        graph.composable(AppDestination.ProfileLanguageSettings.route) { entry ->
            ProfileLanguageSettingsContent(
                navController = navController,
            )
        }

        // Mood selection holds no shared state and only navigates onward.
        graph.composable(AppDestination.MeditationMoodSelection.route) { entry ->
            MeditationMoodSelectionContent(
                navController = navController,
            )
        }

        // No arguments are declared for this route here, yet the entry is passed. The screen gets
        // both meditation holders, which it shares with the player; meditationSessionState also
        // reaches the completion screen.
        graph.composable(AppDestination.MeditationReasonSelection.route) { entry ->
            MeditationReasonSelectionContent(
                navController = navController,
                meditationPracticeContentState = meditationPracticeContentState,
                meditationSessionState = meditationSessionState,
                entry = entry,
            )
        }

        // playbackRequestId is a plain nullable String captured when this builder was built,
        // unlike the state holders. Its value cannot change while this graph is in use.
        graph.composable(AppDestination.MeditationPlayer.route) { entry ->
            MeditationPlayerContent(
                meditationSession = meditationSessionState,
                playbackRequestId = playbackRequestId,
                meditationAPI = meditationAPI,
                meditationPracticeContent = meditationPracticeContentState,
                navController = navController,
                dataState = dataState,
            )
        }

        // Completion receives selectMainTab and selectedBlessingTemplateState, so finishing a
        // session can switch tabs or touch the shared blessing template. It also reads the same
        // meditationSessionState the player used.
        graph.composable(AppDestination.MeditationCompletion.route) { entry ->
            MeditationCompletionContent(
                reviewMode = reviewMode,
                meditationAPI = meditationAPI,
                recommendAPI = recommendAPI,
                meditationSessionState = meditationSessionState,
                navController = navController,
                selectMainTab = selectMainTab,
                selectedBlessingTemplateState = selectedBlessingTemplateState,
            )
        }
    }
}
