/*
 * Picks the one page to compose from state.step and wires that page's callbacks to small handler
 * objects built around the controller, so pages only report user actions while the controller
 * drives the flow. Both questionnaire steps share one page and choose their question by position
 * in state.questions. Steps that depend on data guard it differently: a missing question composes
 * nothing, while EnergyReport throws if profile or today is null. The membership APIs and the
 * outer begin-meditation callback are only passed through to the pages that use them.
 */
package com.dalroza.zenora.feature.onboarding

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.dalroza.zenora.R
import com.dalroza.zenora.core.benefits.BenefitAPI
import com.dalroza.zenora.core.payment.StripePaymentAPI
import com.dalroza.zenora.core.payment.StripeWebPaymentLauncher

internal class OnboardingFlowContent(
    private val state: OnboardingUiState,
    private val controller: OnboardingFlowController,
    private val allowsMembershipStep: Boolean,
    private val benefitAPI: BenefitAPI,
    private val stripePaymentAPI: StripePaymentAPI,
    private val stripePaymentLauncher: StripeWebPaymentLauncher,
    private val onBeginMeditation: (String, () -> Unit) -> Unit
) {
    @Composable
    operator fun invoke(
        scope: AnimatedVisibilityScope,
    ) {
        // Every recomposition builds fresh handler instances, which hold only the controller, plus
        // the question for the two questionnaire handlers. Any step without a branch falls to else
        // and composes nothing.
        when (state.step) {
            OnboardingStep.Goal, OnboardingStep.Transformation -> {
                // Goal shows the first question, Transformation the second
                val index = if (state.step != OnboardingStep.Goal) 1 else 0
                // getOrNull keeps a short list from throwing: with only one question loaded,
                // Transformation gets null and the page stays blank.
                val question = state.questions.getOrNull(index)
                if (question != null) {
                    // number gets the zero-based index. Saved selections and custom text are
                    // looked up by question.key and fall back to an empty set and an empty string.
                    QuestionnairePage(
                        question = question,
                        number = index,
                        selectedIDs = state.selections[question.key] ?: setOf<String>(),
                        customText = state.customText[question.key] ?: "",
                        onOptionSelected = ToggleOptionHandler(controller, question),
                        onCustomTextChange = SetCustomTextHandler(controller, question),
                        onContinue = ContinueQuestionAction(controller)
                    )
                }
            }
            OnboardingStep.EnergyIntro -> {
                CenterMessagePage(
                    title = stringResource(R.string.onboarding_energy_intro_title),
                    subtitle = stringResource(R.string.onboarding_energy_intro_subtitle)
                )
            }
            OnboardingStep.BirthDate -> {
                BirthDatePage(
                    value = state.draft.birthday,
                    onValueChange = SetBirthdayHandler(controller),
                    onContinue = ShowBirthTimeAction(controller)
                )
            }
            OnboardingStep.BirthTime -> {
                // Continue and skip both lead to Gender, but skip first overwrites any stored
                // birth time with null.
                BirthTimePage(
                    value = state.draft.birthTime,
                    onValueChange = SetBirthTimeHandler(controller),
                    onContinue = ShowGenderAction(controller),
                    onSkip = ClearBirthTimeAndShowGender(controller)
                )
            }
            OnboardingStep.Gender -> {
                GenderPage(
                    selectedID = state.draft.gender,
                    onSelected = GenderSelectionHandler(controller),
                    onContinue = ShowBirthLocationStep(controller)
                )
            }
            OnboardingStep.BirthLocation -> {
                LocationPage(
                    state = state,
                    controller = controller
                )
            }
            OnboardingStep.AnalysisLoading -> {
                // Only the Analysis failure switches to the failure page. No failure, or any other
                // failure value, keeps the loading page on screen.
                if (state.failure === OnboardingFailure.Analysis) {
                    AnalysisFailurePage()
                } else {
                    AnalysisLoadingPage()
                }
            }
            OnboardingStep.EnergyReport -> {
                // requireNotNull throws IllegalArgumentException on null, so profile and today
                // must both be set before the flow reaches this step.
                EnergyReportPage(
                    profile = requireNotNull(state.profile),
                    today = requireNotNull(state.today),
                    onBeginMeditation = BeginMeditationStep(onBeginMeditation, controller),
                    onMainAction = SkipPracticeAction(controller)
                )
            }
            OnboardingStep.PathAnalysis -> {
                PathPage(
                    action = CompleteProfileAction(controller)
                )
            }
            OnboardingStep.Membership -> {
                // With the flag off, this step composes nothing.
                if (allowsMembershipStep) {
                    MembershipPage(
                        benefitAPI = benefitAPI,
                        stripePaymentAPI = stripePaymentAPI,
                        stripePaymentLauncher = stripePaymentLauncher,
                        onContinue = FinishAction(controller),
                        onDismiss = SkipMembershipAction(controller)
                    )
                }
            }
            else -> {}
        }
    }
}
