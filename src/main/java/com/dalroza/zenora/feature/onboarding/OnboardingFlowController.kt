/*
 * Runs the onboarding flow end to end: it loads the questionnaire, records answers and birth data,
 * searches for a birth location, saves the user and loads energy data, then completes the profile
 * and refreshes the user before calling onFinished. All screen data lives in one immutable
 * OnboardingUiState held in Compose state and replaced through copy, so the UI recomposes on every
 * change. Network calls are tracked in requests and geoRequest. Each callback compares a captured
 * generation with the current one, so results that arrive after dispose or after a newer stage has
 * started are dropped. A failed stage is recorded in failure so that retry can rerun only that
 * stage.
 */
package com.dalroza.zenora.feature.onboarding

import androidx.compose.runtime.mutableStateOf
import com.dalroza.zenora.core.analytics.AnalyticsService
import com.dalroza.zenora.core.appreview.shouldRedactCommerceMessage
import com.dalroza.zenora.core.auth.AuthSessionManager
import com.dalroza.zenora.core.networking.APICancellable
import com.dalroza.zenora.core.networking.APIError
import com.dalroza.zenora.core.user.UserBirthTime
import com.dalroza.zenora.core.user.UserBirthday
import com.dalroza.zenora.feature.profile.data.EnergyProfile
import com.dalroza.zenora.feature.profile.data.ProfileDataAPI
import com.dalroza.zenora.feature.profile.data.TodayEnergyReading

/**
 * Screens where the user enters data; showStep clears blocking on entering any of them, so input
 * is not left locked by an earlier request.
 */
internal val onboardingInputSteps: Set<OnboardingStep> = setOf(
    OnboardingStep.Goal,
    OnboardingStep.Transformation,
    OnboardingStep.BirthDate,
    OnboardingStep.BirthTime,
    OnboardingStep.Gender,
    OnboardingStep.BirthLocation,
)

// A profile is complete when all five elements are present and every percentage is a finite value in 0..100.
fun EnergyProfile.isCompleteForOnboarding(): Boolean {
    // Element names are compared in lowercase, so "Wood" counts; the core element must itself be
    // one of the five, and extra or repeated names in elements do not fail the check as long as
    // all five appear.
    val requiredElements = setOf("wood", "water", "fire", "earth", "metal")
    val actualElements = elements.map { it.element.lowercase() }.toSet()
    return coreElement.lowercase() in requiredElements &&
        actualElements.containsAll(requiredElements) &&
        elements.all { state ->
            state.percentage.isFinite() && state.percentage in 0.0..100.0
        }
}

/**
 * Returns a trimmed server message only for the two business error types, and only when
 * shouldRedactCommerceMessage does not flag the error; a blank message or any other error type
 * yields null.
 */
internal fun Throwable.serverBusinessMessageOrNull(): String? {
    if (shouldRedactCommerceMessage(this)) return null
    return when (this) {
        is APIError.Business -> serverMessage.trim().takeIf(String::isNotEmpty)
        is APIError.FrontBusiness -> serverMessage.trim().takeIf(String::isNotEmpty)
        else -> null
    }
}

/**
 * allowsMembershipStep decides whether a completed profile lands on Membership or goes straight to
 * finish; onFinished runs only after the refreshed user reports a completed profile.
 */
internal class OnboardingFlowController(
    private val sessionManager: AuthSessionManager,
    private val onboardingAPI: OnboardingAPI,
    private val geoAPI: GeoAPI,
    private val profileDataAPI: ProfileDataAPI,
    private val allowsMembershipStep: Boolean,
    private val onFinished: () -> Unit
) {
    /**
     * Backing Compose state; the public state property reads it, and only this class writes it,
     * each time with a whole new copy.
     */
    private val stateHolder = mutableStateOf(OnboardingUiState())
    var state: OnboardingUiState
        get() = stateHolder.value
        private set(value) { stateHolder.value = value }
    /**
     * Holds the in-flight questionnaire, answer, analysis, completion and refresh calls; dispose,
     * loadQuestionnaire and beginAnalysis cancel and clear all of them.
     */
    private val requests = mutableListOf<APICancellable>()
    /**
     * Location search is kept apart from requests, so a new search or a skip can cancel it without
     * touching the other calls.
     */
    private var geoRequest: APICancellable? = null
    /**
     * Incremented by dispose, loadQuestionnaire, searchLocation and beginAnalysis; a callback
     * whose captured value differs returns without touching state. completeProfile and finish
     * capture it without incrementing, so only a later increment invalidates them.
     */
    private var generation = 0
    /**
     * Context of the last search, reused by retry after a Geo failure.
     */
    private var lastLocationContext: String? = null

    /// Starts every run with a fresh backend-defined questionnaire.
    fun start() = loadQuestionnaire()

    /// Cancels pending requests and invalidates late responses.
    fun dispose() {
        generation++
        requests.forEach(APICancellable::cancel); requests.clear()
        geoRequest?.cancel(); geoRequest = null
    }

    /// Repeats only the failed stage so the flow does not revert to the beginning.
    fun retry() {
        // With no recorded failure nothing runs; an Analysis retry uses the current draft, which
        // already holds a skipped or server-saved location.
        when (state.failure) {
            OnboardingFailure.Questionnaire -> loadQuestionnaire()
            OnboardingFailure.Geo -> searchLocation(lastLocationContext)
            OnboardingFailure.Analysis -> beginAnalysis()
            OnboardingFailure.Completion -> completeProfile()
            OnboardingFailure.FinalRefresh -> finish()
            else -> Unit
        }
    }

    /// Single-answer questions replace the selection; others toggle the option.
    fun toggleOption(question: OnboardingQuestion, option: OnboardingOption) {
        val current = state.selections[question.key].orEmpty()
        // Example: in Single mode, tapping an already chosen option keeps the selection as just
        // that option, so it stays selected; in Multiple mode, {a, b} with b tapped becomes {a}.
        val updated = if (question.mode == OnboardingAnswerMode.Single) setOf(option.key)
        else if (option.key in current) current - option.key else current + option.key
        state = state.copy(selections = state.selections + (question.key to updated))
        // The event follows the current step rather than the question: the Goal step logs a goal
        // event and any other step logs a transformation event, for deselection as well as
        // selection.
        val eventName = if (state.step == OnboardingStep.Goal) AnalyticsService.Event.OnboardingGoalSelected else AnalyticsService.Event.OnboardingTransformationSelected
        val parameterName = if (state.step == OnboardingStep.Goal) AnalyticsService.Parameter.GoalCategory else AnalyticsService.Parameter.TransformationCategory
        AnalyticsService.log(
            eventName,
            mapOf(parameterName to AnalyticsService.Value.Text(option.key))
        )
    }

    /// Stores the custom text and updates the selection for it.
    fun setCustomText(question: OnboardingQuestion, value: String) {
        // The raw text is kept untrimmed; submitAnswers trims it and sends it only with the option
        // that allows custom text.
        val updated = updatedSelectionForCustomText(question, state.selections[question.key].orEmpty(), value)
        state = state.copy(selections = state.selections + (question.key to updated), customText = state.customText + (question.key to value))
    }

    /// Advances goal/transformation steps and queues answer sync.
    fun continueQuestion() {
        // Completion is tracked for the step being left before the step changes; steps other than
        // Goal and Transformation only log.
        trackStepCompleted(state.step)
        AnalyticsService.log(
            AnalyticsService.Event.OnboardingCTAClicked,
            mapOf(AnalyticsService.Parameter.CtaName to AnalyticsService.Value.Text("continue"))
        )
        when (state.step) {
            OnboardingStep.Goal -> state = state.copy(step = OnboardingStep.Transformation)
            // Answers are sent without waiting, so the flow moves to EnergyIntro at once and a
            // failed send only sets submitFailed.
            OnboardingStep.Transformation -> { submitAnswers(); state = state.copy(step = OnboardingStep.EnergyIntro) }
            else -> Unit
        }
    }
    /**
     * Jumps to any step and logs completion of the step being left unless it is the same step;
     * failures are cleared, and blocking is cleared only for input steps, so loading and
     * completion screens keep theirs.
     */
    fun showStep(step: OnboardingStep) {
        if (step != state.step) trackStepCompleted(state.step)
        state = state.copy(
            step = step,
            blocking = if (step in onboardingInputSteps) false else state.blocking,
            failure = null,
            failureMessage = null
        )
    }
    fun setBirthday(value: UserBirthday) { state = state.copy(draft = state.draft.copy(birthday = value)) }
    fun setBirthTime(value: UserBirthTime?) { state = state.copy(draft = state.draft.copy(birthTime = value)) }
    fun setGender(value: Int) { state = state.copy(draft = state.draft.copy(gender = value)) }

    /// Clears the old selection because the user is replacing it.
    fun setLocationQuery(value: String) {
        // Typing invalidates any earlier pick, so continueBirthLocation cannot submit a location
        // that no longer matches the query.
        state = state.copy(
            draft = state.draft.copy(birthLocation = null),
            locationQuery = value,
            geoResults = emptyList(),
            selectedItem = null,
            failure = null,
            failureMessage = null
        )
    }

    /// Stores the selected item and its birth location in the draft.
    fun selectLocation(item: GeoSearchItem) {
        // An item that yields no birth location is ignored; otherwise the query text is replaced
        // by the place name.
        val location = item.birthLocation() ?: return
        state = state.copy(
            draft = state.draft.copy(birthLocation = location), locationQuery = location.place,
            geoResults = emptyList(), selectedItem = item, failure = null, failureMessage = null
        )
    }
    fun continueBirthLocation() {
        // This is a no-op off the BirthLocation step, during a search, while blocked, or until a
        // location has been selected.
        if (state.step != OnboardingStep.BirthLocation || state.geoSearching || state.blocking) return
        val location = state.draft.birthLocation ?: return
        beginAnalysis(state.draft.copy(birthLocation = location))
    }

    /// Explicitly skips only the location; other draft birth data remains intact.
    fun skipBirthLocation() {
        if (state.blocking) return
        AnalyticsService.log(
            AnalyticsService.Event.OnboardingStepSkipped,
            mapOf(AnalyticsService.Parameter.StepName to AnalyticsService.Value.Text("birth_location"))
        )
        // Cancelling stops the search; beginAnalysis then increments generation, so a late geo
        // callback is also dropped.
        geoRequest?.cancel(); geoRequest = null
        val skippedDraft = state.draft.copy(birthLocation = null)
        state = state.copy(
            draft = skippedDraft, geoResults = emptyList(), selectedItem = null,
            blocking = false, geoSearching = false, failure = null, failureMessage = null
        )
        beginAnalysis(skippedDraft)
    }

    /// Searches with the trimmed query plus an optional context; stale responses are ignored.
    fun searchLocation(locationContext: String? = null) {
        val query = state.locationQuery.trim()
        if (query.isEmpty() || state.geoSearching) return
        lastLocationContext = locationContext
        // Example: query " Paris " with context "France" searches "Paris, France"; a blank context
        // or one equal to the query is dropped, so "Paris" with "Paris" searches "Paris".
        val searchText = listOfNotNull(query, locationContext?.trim())
            .filter { it.isNotEmpty() }
            .distinct()
            .joinToString(separator = ", ")
        geoRequest?.cancel()
        // The increment also makes callbacks of any earlier stage that captured the old value drop
        // their results.
        val activeGeneration = ++generation
        state = state.copy(
            draft = state.draft.copy(birthLocation = null),
            geoResults = emptyList(),
            selectedItem = null,
            geoSearching = true,
            failure = null
        )
        // Success replaces the result list; failure sets Geo, so retry searches again with the
        // last context.
        geoRequest = geoAPI.search(searchText) { result ->
            if (activeGeneration != generation) return@search
            result.onSuccess { results ->
                state = state.copy(geoResults = results, geoSearching = false, failure = null)
            }.onFailure {
                state = state.copy(geoSearching = false, failure = OnboardingFailure.Geo)
            }
        }
    }

    /// Saves the birth data, enters the loading step and then loads the energy data.
    fun beginAnalysis(draft: OnboardingProfileDraft = state.draft) {
        // Without a birthday nothing is logged or sent; a blocked flow also ignores the call.
        if (state.blocking || draft.birthday == null) return
        AnalyticsService.log(
            AnalyticsService.Event.OnboardingBirthInfoSubmitted,
            mapOf(
                AnalyticsService.Parameter.BirthDateProvided to AnalyticsService.Value.BooleanValue(true),
                AnalyticsService.Parameter.BirthTimeProvided to AnalyticsService.Value.BooleanValue(draft.birthTime != null),
                AnalyticsService.Parameter.BirthTimeDefaulted to AnalyticsService.Value.BooleanValue(draft.birthTime == null
                ),
                AnalyticsService.Parameter.GenderProvided to AnalyticsService.Value.BooleanValue(draft.gender != 0
                ),
                AnalyticsService.Parameter.BirthLocationProvided to AnalyticsService.Value.BooleanValue(draft.birthLocation != null
                )
            )
        )
        AnalyticsService.log(AnalyticsService.Event.OnboardingProfileGenerationStarted)
        // Keeps a finished video when analysis is rerun on the loading step, so the join waits
        // only for data; entering from any other step resets the flag to false.
        val videoAlreadyFinished = state.step == OnboardingStep.AnalysisLoading && state.analysisVideoReady
        val activeGeneration = ++generation
        // Earlier calls in requests are cancelled, and the generation bump above drops any of
        // their callbacks that still arrive.
        requests.forEach(APICancellable::cancel); requests.clear()
        state = state.copy(
            step = OnboardingStep.AnalysisLoading,
            profile = null,
            today = null,
            blocking = true,
            failure = null,
            failureMessage = null,
            analysisDataReady = false,
            analysisVideoReady = videoAlreadyFinished
        )
        // Saves the draft on the server first; energy data is loaded only once the saved user is
        // known.
        requests += sessionManager.updateCurrentUser(
            birthday = draft.birthday, birthTime = draft.birthTime, gender = draft.gender,
            birthLocation = draft.birthLocation
        ) { result ->
            if (activeGeneration != generation) return@updateCurrentUser
            val user = result.getOrNull()
            // A failed save clears blocking but leaves analysisDataReady false, so the flow stays
            // on the loading step with an Analysis failure until retry.
            if (user == null) {
                AnalyticsService.log(
                    AnalyticsService.Event.OnboardingProfileGenerationFailed,
                    mapOf(AnalyticsService.Parameter.ErrorStage to AnalyticsService.Value.Text("user_update"))
                )
                state = state.copy(
                    blocking = false,
                    failure = OnboardingFailure.Analysis,
                    failureMessage = result.exceptionOrNull()?.serverBusinessMessageOrNull())
                return@updateCurrentUser
            }
            val savedLocation = user.birthLocation
            // With no saved location no energy data is requested: data counts as ready with no
            // profile, so the join advances to PathAnalysis.
            if (savedLocation == null) {
                state = state.copy(
                    profile = null,
                    today = null,
                    blocking = false,
                    failure = null,
                    failureMessage = null,
                    analysisDataReady = true
                )
                advanceFromAnalysisIfReady()
                return@updateCurrentUser
            }
            // Brings the draft in line with the location the server stored, then loads energy data
            // under the same generation.
            state = state.copy(draft = state.draft.copy(birthLocation = savedLocation))
            loadEnergy(activeGeneration)
        }
    }

    /// Dedicated timer/video completion participates in the loading join.
    fun analysisVideoCompleted() {
        // Either completion order works, because whichever of this call and the data load happens
        // second triggers the advance.
        state = state.copy(analysisVideoReady = true); advanceFromAnalysisIfReady()
    }
    fun completeProfile() {
        // Ignored while blocked; a failure sets Completion, so retry calls this again.
        if (state.blocking) return
        state = state.copy(blocking = true, failure = null)
        // Captured without incrementing, so dispose or a later stage invalidates this callback.
        val activeGeneration = generation
        requests += onboardingAPI.completeProfile { result ->
            if (activeGeneration != generation) return@completeProfile
            result.onSuccess {
                trackStepCompleted(OnboardingStep.PathAnalysis)
                // When the membership step is allowed the user lands on Membership; otherwise the
                // step stays PathAnalysis and finish follows below.
                state = state.copy(
                    step = if (allowsMembershipStep) OnboardingStep.Membership else OnboardingStep.PathAnalysis,
                    blocking = false
                )
            }.onFailure {
                state = state.copy(blocking = false, failure = OnboardingFailure.Completion)
            }
            // finish runs after blocking has been cleared above; otherwise its blocking guard
            // would return at once.
            if (result.isSuccess && !allowsMembershipStep) finish()
        }
    }

    /**
     * Refreshes the current user and calls onFinished only when the server reports the profile
     * completed.
     */
    fun finish() {
        if (state.blocking) return
        state = state.copy(blocking = true, failure = null)
        val activeGeneration = generation
        requests += sessionManager.refreshCurrentUser { result ->
            if (activeGeneration != generation) return@refreshCurrentUser
            val user = result.getOrNull()
            if (user?.profileCompleted == true) {
                AnalyticsService.log(
                    AnalyticsService.Event.OnboardingCompleted,
                    mapOf(AnalyticsService.Parameter.ResultStatus to AnalyticsService.Value.Text("success"))
                )
                onFinished()
            } else {
                // A failed refresh, a missing user or an incomplete profile each set FinalRefresh,
                // so retry refreshes again.
                state = state.copy(blocking = false, failure = OnboardingFailure.FinalRefresh)
            }
        }
    }

    fun meditationContent(): String {
        // Joins the titles of options chosen for the first two questions; for example, titles
        // "Sleep" and "Focus" give "Sleep. Focus", and no selection gives the fallback sentence.
        val selected = state.questions.take(2).flatMap { question ->
            val keys = state.selections[question.key].orEmpty()
            question.options.filter { it.key in keys }.map { it.title }
        }.joinToString(". ")
        return selected.ifBlank { "A calm three-minute practice for this moment." }
    }

    private fun loadQuestionnaire() {
        // Starting over increments generation and cancels everything pending, so no earlier stage
        // can write into the new run.
        val activeGeneration = ++generation
        requests.forEach(APICancellable::cancel); requests.clear()
        state = state.copy(questions = emptyList(), blocking = true, failure = null)
        requests += onboardingAPI.questionnaire { result ->
            if (activeGeneration != generation) return@questionnaire
            result.onSuccess {
                state = state.copy(questions = it, blocking = false, failure = null)
            }.onFailure {
                state = state.copy(blocking = false, failure = OnboardingFailure.Questionnaire)
            }
        }
    }

    private fun submitAnswers() {
        // Only the first two questions are sent, one OnboardingAnswer each; custom text goes with
        // a key only when that option allows custom text and the trimmed text is not empty, so "
        // more calm " becomes "more calm".
        val answers = state.questions.take(2).map { question ->
            OnboardingAnswer(question.key, state.selections[question.key].orEmpty().map { key ->
                val custom = question.options.firstOrNull { it.key == key }
                OnboardingAnswerOption(
                    key, state.customText[question.key]?.trim().takeIf { custom?.allowCustom == true && !it.isNullOrEmpty() }
                )
            })
        }
        state = state.copy(submitFailed = false)
        // The result only updates submitFailed, because the step has already moved on.
        requests += onboardingAPI.submitAnswers(answers) { result -> state = state.copy(submitFailed = result.isFailure) }
    }
    /**
     * Requests the energy profile and today's reading in parallel and joins them: each callback
     * stores its result in a local and calls publish, which acts only once both results are
     * present.
     */
    private fun loadEnergy(activeGeneration: Int) {
        var profileResult: Result<EnergyProfile?>? = null
        var todayResult: Result<TodayEnergyReading?>? = null
        fun publish() {
            val profile = profileResult ?: return
            val today = todayResult ?: return
            // The generation check runs after both results arrive, so a stale pair is discarded
            // together.
            if (activeGeneration != generation) return
            val loadedProfile = profile.getOrNull()?.takeIf(EnergyProfile::isCompleteForOnboarding)
            val loadedToday = today.getOrNull()
            // Success needs both requests to succeed, a non-null today reading and a profile that
            // passes isCompleteForOnboarding; an incomplete profile counts as a failure even when
            // both calls succeed.
            if (profile.isSuccess && today.isSuccess && loadedProfile != null && loadedToday != null) {
                AnalyticsService.log(
                    AnalyticsService.Event.OnboardingProfileGenerationCompleted,
                    mapOf(AnalyticsService.Parameter.ResultStatus to AnalyticsService.Value.Text("success"))
                )
                state = state.copy(
                    profile = loadedProfile, today = loadedToday, blocking = false, failure = null,
                    failureMessage = null, analysisDataReady = true
                )
            }
            else {
                AnalyticsService.log(
                    AnalyticsService.Event.OnboardingProfileGenerationFailed,
                    mapOf(AnalyticsService.Parameter.ErrorStage to AnalyticsService.Value.Text("energy_load"))
                )
                // The profile error takes precedence for the message; on failure analysisDataReady
                // stays false, so the advance below does nothing and retry reruns the analysis.
                state = state.copy(
                    blocking = false,
                    failure = OnboardingFailure.Analysis,
                    failureMessage = (profile.exceptionOrNull() ?: today.exceptionOrNull())?.serverBusinessMessageOrNull()
                )
            }
            advanceFromAnalysisIfReady()
        }

        requests += profileDataAPI.energyProfile { result ->
            profileResult = result
            publish()
        }
        requests += profileDataAPI.todayReading { result ->
            todayResult = result
            publish()
        }
    }

    /// Moves on only after both the analysis data and the analysis video are ready.
    private fun advanceFromAnalysisIfReady() {
        if (!state.analysisDataReady ||
            !state.analysisVideoReady
        ) return
        // Example: with the location skipped, profile and today are null and the flow goes to
        // PathAnalysis; with both loaded it shows EnergyReport.
        state = state.copy(
            step = if (state.profile != null && state.today != null) OnboardingStep.EnergyReport
            else OnboardingStep.PathAnalysis,
            blocking = false
        )
    }

    private fun trackStepCompleted(step: OnboardingStep) {
        // Maps each step to its analytics name and position; the four birth-data screens share
        // "birth_info" and index 4, so they report as one stage.
        val (name, index) = when (step) {
            OnboardingStep.Goal -> "goal" to 1
            OnboardingStep.Transformation -> "transformation" to 2
            OnboardingStep.EnergyIntro -> "energy_profile_input" to 3
            OnboardingStep.BirthDate, OnboardingStep.BirthTime,
            OnboardingStep.Gender, OnboardingStep.BirthLocation -> "birth_info" to 4
            OnboardingStep.AnalysisLoading -> "profile_generation" to 5
            OnboardingStep.EnergyReport -> "energy_result" to 6
            OnboardingStep.PathAnalysis -> "journey" to 7
            OnboardingStep.Membership -> "membership" to 8
        }
        AnalyticsService.log(
            AnalyticsService.Event.OnboardingStepCompleted,
            mapOf(
                AnalyticsService.Parameter.StepName to AnalyticsService.Value.Text(name),
                AnalyticsService.Parameter.StepIndex to AnalyticsService.Value.Integer(index.toLong()),
                AnalyticsService.Parameter.ResultStatus to AnalyticsService.Value.Text("success")
            )
        )
    }
}
