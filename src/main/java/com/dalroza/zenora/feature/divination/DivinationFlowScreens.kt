/*
 * Runs the three steps of a divination after the question is analysed: reviewing and editing the
 * question, casting six lines in two rounds of three coin tosses, and showing the interpretation
 * with its reading and deep reading. The composables hold their state in MutableState values and
 * pass them into plain functions (castRound, submit, interpret, openDeepReading), which change
 * that state from callbacks and coroutines. Each pending backend call is kept as an
 * APICancellable, so it can be cancelled before a new one is made or when the screen goes away.
 * During casting the stage moves Intro, FirstReady, FirstShake, RevealingLowerLines,
 * LowerComplete, SecondReady, SecondShake, RevealingUpperLines, UpperComplete and finally
 * Complete. Only Complete enables the interpret button.
 */
package com.dalroza.zenora.feature.divination

import androidx.activity.compose.BackHandler
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.ime
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.boundsInWindow
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.dalroza.zenora.R
import com.dalroza.zenora.core.benefits.BenefitAPI
import com.dalroza.zenora.core.designsystem.ZenoraTopBar
import com.dalroza.zenora.core.networking.APICancellable
import com.dalroza.zenora.core.networking.APIError
import com.dalroza.zenora.core.networking.FrontAPIStatusCode
import com.dalroza.zenora.core.ui.AppErrorBanner
import com.dalroza.zenora.ui.theme.ZenoraSerif
import com.dalroza.zenora.ui.theme.ZenoraTextPrimary
import kotlin.random.Random
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

// The review, casting and interpretation steps of a divination, and the pieces they share.

private val RoundStartStages = setOf(
    CastingStage.Intro,
    CastingStage.FirstReady,
    CastingStage.LowerComplete,
    CastingStage.SecondReady,
)

/**
 * Shows the analysed question's category chips and its optimized question, which the user may
 * rewrite in place. The confirm button hands the analysis, onContinue, the analysis's categoryName
 * as a fallback, and both the draft and editing states to DivinationReviewConfirmAction. Reset
 * goes straight to onRetry.
 */
@Composable
fun DivinationReviewScreen(
    analysis: DivinationQuestionAnalysis,
    onBack: () -> Unit,
    onRetry: () -> Unit,
    onContinue: (DivinationQuestionAnalysis) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Keyed on the analysis, so a new analysis resets the draft to its optimizedQuestion. Saved
    // across recreation, so an edit in progress is kept.
    val revisedQuestion = rememberSaveable(analysis) { mutableStateOf(analysis.optimizedQuestion) }
    // Nothing in this function sets it back to false. While it is true, the text field replaces
    // the read-only text and the modify button.
    val editing = rememberSaveable { mutableStateOf(false) }
    // Window y of the editor's bottom edge, in pixels. It starts at 0 and stays 0 until the editor
    // is first laid out, so the offset target below clamps to 0 until then.
    val restingEditorBottomInWindow = remember { mutableFloatStateOf(0f) }
    // While the keyboard covers the editor, the editor and the buttons move up by the overlap.
    val keyboardTop = LocalView.current.rootView.height - WindowInsets.ime.getBottom(LocalDensity.current)
    // Overlap in pixels between the editor's bottom and the keyboard's top, never negative.
    // Example: root height 2400 and keyboard inset 1000 give a keyboard top of 1400; an editor
    // bottom of 1500 then gives a target of 100, and an editor bottom of 1300 gives 0.
    val keyboardAvoidanceOffset = animateFloatAsState(
        targetValue = if (editing.value) {
            (restingEditorBottomInWindow.floatValue - keyboardTop).coerceAtLeast(0f)
        } else {
            // Leaving edit mode animates the offset back to zero instead of jumping.
            0f
        },
        label = "divination-review-keyboard",
    )
    // Blank category names are dropped and equal ones merged. Example: "Love" and "Love" give one
    // chip; "" and "Work" give only "Work"; two blanks give an empty row.
    val tags = listOf(analysis.categoryName, analysis.secondaryCategoryName).filter { it.isNotBlank() }.distinct()

    DivinationBackground(modifier) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .statusBarsPadding()
                .navigationBarsPadding(),
        ) {
            ZenoraTopBar(
                backContentDescription = stringResource(R.string.divination_start_back),
                onBack = onBack,
            )
            Text(
                text = stringResource(R.string.divination_review_summary_title),
                modifier = Modifier.padding(start = 20.dp, top = 20.dp, end = 20.dp),
                color = ZenoraTextPrimary,
                fontSize = 28.sp,
                fontWeight = FontWeight.SemiBold,
                fontFamily = ZenoraSerif,
            )
            Row(
                modifier = Modifier.padding(start = 20.dp, top = 12.dp, end = 20.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                tags.forEach { tag ->
                    Text(
                        text = tag,
                        modifier = Modifier
                            .background(Color.White.copy(alpha = 0.6f), RoundedCornerShape(8.dp))
                            .padding(horizontal = 10.dp, vertical = 4.dp),
                        color = ZenoraTextPrimary.copy(alpha = 0.8f),
                        fontSize = 12.sp,
                        fontFamily = ZenoraSerif,
                    )
                }
            }
            // The text field and the read-only text share the same padding and width, so switching
            // between them keeps the question in place.
            if (editing.value) {
                OutlinedTextField(
                    value = revisedQuestion.value,
                    onValueChange = DivinationReviewRevisedQuestionSetter(revisedQuestion),
                    modifier = Modifier
                        .padding(start = 20.dp, top = 16.dp, end = 20.dp)
                        .fillMaxWidth()
                        .onGloballyPositioned {
                            // Runs on every layout of the editor and passes its bottom edge in
                            // window pixels to DivinationReviewRestingBottomRecorder, along with
                            // the state that feeds the offset target.
                            DivinationReviewRestingBottomRecorder(restingEditorBottomInWindow)(it.boundsInWindow().bottom)
                        }
                        .graphicsLayer(DivinationReviewOffsetLayer1(keyboardAvoidanceOffset)),
                    label = DivinationFlowContent.lambda_1,
                    placeholder = DivinationFlowContent.lambda_2,
                    minLines = 3,
                )
            } else {
                // Shows the current draft, which is the analysis's optimizedQuestion until it has
                // been edited.
                Text(
                    text = revisedQuestion.value,
                    modifier = Modifier
                        .padding(start = 20.dp, top = 16.dp, end = 20.dp)
                        .fillMaxWidth()
                        .background(Color.White.copy(alpha = 0.6f), RoundedCornerShape(16.dp))
                        .padding(20.dp),
                    color = ZenoraTextPrimary,
                    fontSize = 16.sp,
                    fontFamily = ZenoraSerif,
                    lineHeight = 26.sp,
                )
                // The only way into edit mode on this screen. It is shown only while editing is
                // false.
                TextButton(
                    onClick = DivinationReviewEditingEnabler(editing),
                    modifier = Modifier.padding(start = 8.dp, top = 4.dp),
                ) {
                    Text(text = stringResource(R.string.divination_review_modify), fontFamily = ZenoraSerif)
                }
            }
            // Takes all spare height, so the button column sits at the bottom of the screen. That
            // is where the keyboard covers it, which is why the column also gets the keyboard
            // offset through DivinationReviewOffsetLayer2.
            Spacer(Modifier.weight(1f))
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = 20.dp, end = 20.dp, bottom = 20.dp)
                    .graphicsLayer(DivinationReviewOffsetLayer2(keyboardAvoidanceOffset)),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // Always enabled, whatever the draft holds, including while the editor is open.
                DivinationPrimaryButton(
                    title = stringResource(R.string.divination_review_confirm),
                    enabled = true,
                    onClick = DivinationReviewConfirmAction(
                        analysis = analysis,
                        onConfirm = onContinue,
                        fallbackCategoryName = analysis.categoryName,
                        revisedQuestion = revisedQuestion,
                        editing = editing,
                    ),
                )
                TextButton(onClick = onRetry, modifier = Modifier.padding(top = 8.dp)) {
                    Text(text = stringResource(R.string.divination_review_reset), fontFamily = ZenoraSerif)
                }
            }
        }
    }
}

/**
 * Runs the two casting rounds, then submits the finished hexagram and passes the resulting
 * interpretation input to onComplete. All of its state uses remember rather than rememberSaveable,
 * so a cast in progress does not outlive this composition.
 */
@Composable
fun DivinationCastingScreen(
    analysis: DivinationQuestionAnalysis,
    divinationAPI: DivinationAPI,
    onBack: () -> Unit,
    onComplete: (DivinationInterpretationInput) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Drives the header texts, the middle area, the button title and its enabled state, and which
    // branch castRound takes.
    val stage = remember { mutableStateOf(CastingStage.Intro) }
    // Grows by three per round. Indices 0 to 2 are the lower lines and 3 to 5 the upper ones,
    // counted from the bottom. Its size is how castRound tells the two rounds apart.
    val outcomes = remember { mutableStateOf(emptyList<CastingOutcome>()) }
    // True from the moment submit starts until a failure. On success it is handed to
    // revealInterpretation instead of being cleared here.
    val submitting = remember { mutableStateOf(false) }
    // Shows the error banner. Cleared each time submit starts.
    val failed = remember { mutableStateOf(false) }
    // The cast call in flight. submit cancels any earlier one before storing the new one, and the
    // state is also handed to the DisposableEffect's dispose result.
    val request = remember { mutableStateOf<APICancellable?>(null) }
    val showExitConfirmation = remember { mutableStateOf(false) }
    // Shared by the fades of the top bar, header and button and by the hexagram's reveal layer.
    // submit passes it to revealInterpretation.
    val interpretationTransition = remember { Animatable(0f) }
    val scope = rememberCoroutineScope()
    val density = LocalDensity.current
    // Screen width in dp as a float, for HexagramRevealLayer.
    val screenWidth = LocalConfiguration.current.screenWidthDp.toFloat()
    // Rises from 0 to 1 over 600 ms once the stage reaches Complete. It fades the middle area
    // through CompletionAlphaFade and feeds the hexagram layer.
    val completionProgress = animateFloatAsState(
        targetValue = if (stage.value == CastingStage.Complete) 1f else 0f,
        animationSpec = tween(600),
        label = "divination-casting-complete",
    )
    val lines = outcomes.value.map { it.line }
    // True only in Intro, FirstReady, LowerComplete and SecondReady, and only while nothing is
    // being submitted. During shakes, reveals, UpperComplete and Complete it is false.
    val canStartRound = !submitting.value && stage.value in RoundStartStages
    // Only the two shake stages swing the shell.
    val shaking = stage.value == CastingStage.FirstShake || stage.value == CastingStage.SecondShake
    // The transition runs all the time. It moves between -8 and 8 degrees, taking 120 ms each way,
    // but the shell uses it only while shaking and is drawn at 0 otherwise.
    val shakeAngle = rememberInfiniteTransition(label = "divination-shake").animateFloat(
        initialValue = -8f,
        targetValue = 8f,
        animationSpec = infiniteRepeatable(tween(120), RepeatMode.Reverse),
        label = "divination-shake-angle",
    )
    // Built again on each recomposition with the current values. Both the shell's tap and its long
    // press call it.
    val castRoundAction = CastRoundAction(canStartRound, lines, scope, submitting, stage, outcomes)

    // Keyed on Unit, so the effect is set up once when the screen enters composition and disposed
    // when it leaves.
    DisposableEffect(Unit) { CastingRequestDisposable(request) }
    // System back does nothing while submitting. Otherwise it opens the exit dialog instead of
    // leaving at once. The top bar's back arrow opens the same dialog without checking submitting.
    BackHandler(enabled = !submitting.value, onBack = OpenExitConfirmation(showExitConfirmation))

    DivinationBackground(modifier) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .statusBarsPadding()
                .navigationBarsPadding(),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            ZenoraTopBar(
                backContentDescription = stringResource(R.string.divination_start_back),
                onBack = OpenExitConfirmation(showExitConfirmation),
                modifier = Modifier.graphicsLayer(InterpretationAlphaFade(interpretationTransition)),
                title = stringResource(R.string.divination_casting_title),
            )
            // The fixed 96 dp height keeps the hexagram below at the same place while the title
            // changes and the intro subtitle comes and goes.
            Column(
                modifier = Modifier
                    .padding(start = 20.dp, top = 12.dp, end = 20.dp)
                    .height(96.dp)
                    .graphicsLayer(InterpretationAlphaFadeSecond(interpretationTransition)),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // The eyebrow changes only when the stage reaches Complete.
                Text(
                    text = stringResource(
                        if (stage.value == CastingStage.Complete) {
                            R.string.divination_casting_complete_eyebrow
                        } else {
                            R.string.divination_casting_eyebrow
                        },
                    ),
                    color = ZenoraTextPrimary.copy(alpha = 0.6f),
                    fontSize = 14.sp,
                    fontFamily = ZenoraSerif,
                )
                Text(
                    text = stringResource(castingTitle(stage.value)),
                    modifier = Modifier.padding(top = 6.dp),
                    color = ZenoraTextPrimary,
                    fontSize = 22.sp,
                    fontWeight = FontWeight.SemiBold,
                    fontFamily = ZenoraSerif,
                    textAlign = TextAlign.Center,
                )
                // The subtitle appears only before the first round.
                if (stage.value == CastingStage.Intro) {
                    Text(
                        text = stringResource(R.string.divination_casting_intro_subtitle),
                        modifier = Modifier.padding(top = 6.dp),
                        color = ZenoraTextPrimary.copy(alpha = 0.6f),
                        fontSize = 14.sp,
                        fontFamily = ZenoraSerif,
                        textAlign = TextAlign.Center,
                    )
                }
            }
            // The hexagram slides to where the interpretation header draws it, so the hand-off
            // between the two screens shows no jump.
            CastHexagram(
                outcomes = outcomes.value,
                modifier = Modifier
                    .padding(top = 12.dp)
                    .graphicsLayer(
                        HexagramRevealLayer(
                            castingDensity = density,
                            interpretationTransition = interpretationTransition,
                            completeHexagramTop = 40f,
                            revealHexagramTop = 0f,
                            completionProgress = completionProgress,
                            lines = lines,
                            castingScreenWidth = screenWidth,
                        ),
                    ),
            )
            // Fills the height left between the hexagram and the button, and fades out as
            // completionProgress rises.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f)
                    .graphicsLayer(CompletionAlphaFade(completionProgress)),
                contentAlignment = Alignment.Center,
            ) {
                // The shell shows in the ready and shake stages, nothing shows in Intro, and every
                // other stage shows the coins of the latest round. Example: after the first round
                // takeLast(3) gives indices 0 to 2, after the second 3 to 5. The outcomes are
                // appended before the reveal stage is set, so the coins exist whenever this branch
                // runs.
                when (stage.value) {
                    CastingStage.FirstReady, CastingStage.SecondReady, CastingStage.FirstShake, CastingStage.SecondShake -> {
                        CastingShell(
                            angle = if (shaking) shakeAngle.value else 0f,
                            onCast = castRoundAction,
                        )
                    }
                    CastingStage.Intro -> Unit
                    else -> CastCoins(outcomes.value.takeLast(3))
                }
            }
            // Enabled when a round can start, or at Complete while nothing is being submitted.
            // CastingAdvance receives canStartRound, the lines and all the state needed for either
            // case.
            DivinationPrimaryButton(
                title = stringResource(castingButtonTitle(stage.value, submitting.value)),
                enabled = canStartRound || (stage.value == CastingStage.Complete && !submitting.value),
                onClick = CastingAdvance(
                    lines = lines,
                    stage = stage,
                    api = divinationAPI,
                    analysis = analysis,
                    request = request,
                    submitting = submitting,
                    failed = failed,
                    scope = scope,
                    interpretationTransition = interpretationTransition,
                    onCompleted = onComplete,
                    canStartRound = canStartRound,
                    outcomes = outcomes,
                ),
                modifier = Modifier
                    .padding(start = 20.dp, end = 20.dp, bottom = 20.dp)
                    .graphicsLayer(InterpretationAlphaFade(interpretationTransition)),
            )
        }

        // The retry goes to SubmitCastingAction with the same lines, analysis and states as the
        // button.
        if (failed.value) {
            AppErrorBanner(
                message = stringResource(R.string.divination_casting_failed),
                retryTitle = stringResource(R.string.common_retry),
                onRetry = SubmitCastingAction(
                    lines = lines,
                    api = divinationAPI,
                    analysis = analysis,
                    request = request,
                    submitting = submitting,
                    failed = failed,
                    scope = scope,
                    interpretationTransition = interpretationTransition,
                    onCompleted = onComplete,
                ),
                modifier = Modifier.padding(horizontal = 20.dp, vertical = 12.dp),
            )
        }
    }

    // Confirming closes the dialog and then calls onBack. Dismissing, or the dismiss button, only
    // closes it and leaves the cast as it was.
    if (showExitConfirmation.value) {
        AlertDialog(
            onDismissRequest = DismissExitConfirmation(showExitConfirmation),
            confirmButton = {
                TextButton(
                    onClick = {
                        DismissExitConfirmation(showExitConfirmation)()
                        onBack()
                    },
                    content = DivinationFlowContent.lambda_4,
                )
            },
            dismissButton = {
                TextButton(onClick = DismissExitConfirmation(showExitConfirmation), content = DivinationFlowContent.lambda_5)
            },
            icon = DivinationFlowContent.lambda_3,
            title = DivinationFlowContent.lambda_6,
            text = DivinationFlowContent.lambda_7,
        )
    }
}

/**
 * The shake and reveal stages of a round share that round's title. Only the Complete stages and
 * Intro have titles of their own.
 */
private fun castingTitle(stage: CastingStage): Int = when (stage) {
    CastingStage.Intro -> R.string.divination_casting_intro_title
    CastingStage.FirstReady, CastingStage.FirstShake, CastingStage.RevealingLowerLines -> R.string.divination_casting_first
    CastingStage.LowerComplete -> R.string.divination_casting_lower_complete
    CastingStage.SecondReady, CastingStage.SecondShake, CastingStage.RevealingUpperLines -> R.string.divination_casting_second
    CastingStage.UpperComplete -> R.string.divination_casting_upper_complete
    CastingStage.Complete -> R.string.divination_casting_complete
}

/**
 * The else case covers both shake stages, both reveal stages and UpperComplete. Intro and
 * LowerComplete share one label, because both lead into a round.
 */
private fun castingButtonTitle(stage: CastingStage, submitting: Boolean): Int = when (stage) {
    CastingStage.Intro, CastingStage.LowerComplete -> R.string.divination_casting_shake
    CastingStage.FirstReady, CastingStage.SecondReady -> R.string.divination_casting_manual_trigger
    CastingStage.Complete ->
        if (submitting) R.string.divination_casting_submitting else R.string.divination_casting_interpret
    else -> R.string.divination_casting_shaking
}

/**
 * Intro and LowerComplete only step on to the next round's ready stage. A ready stage shakes, then
 * tosses three coins for each of the round's three lines (heads count 3, tails 2, so a line sums
 * to 6, 7, 8 or 9) and reveals them one by one: the first round gives the lower lines, the second
 * the upper ones, and the hexagram is Complete after the second.
 */
internal fun castRound(
    canStartRound: Boolean,
    lines: List<SixYaoLineKind>,
    scope: CoroutineScope,
    submitting: MutableState<Boolean>,
    stage: MutableState<CastingStage>,
    outcomes: MutableState<List<CastingOutcome>>,
) {
    // Ignores repeated taps. The stage is moved to a shake stage before the coroutine starts, so a
    // second call in the same frame with a stale canStartRound of true falls to the else branch.
    if (!canStartRound || submitting.value) return
    when (stage.value) {
        CastingStage.Intro -> stage.value = CastingStage.FirstReady
        CastingStage.LowerComplete -> stage.value = CastingStage.SecondReady
        CastingStage.FirstReady, CastingStage.SecondReady -> {
            // With 0 lines so far this is the first round; with 3 it is the second.
            val lower = lines.size < 3
            stage.value = if (lower) CastingStage.FirstShake else CastingStage.SecondShake
            scope.launch {
                // The shell shakes for 1.2 s before any result appears.
                delay(1_200L)
                // The line value is the sum of the coins. Three heads give 9, two heads 8, one
                // head 7 and none 6. Example: heads, tails, tails is 3 + 2 + 2 = 7.
                val round = List(3) {
                    val coins = List(3) { Random.nextBoolean() }
                    CastingOutcome(coins, SixYaoLineKind.fromCode(coins.sumOf { heads -> if (heads) 3 else 2 }))
                }
                // A new list is assigned rather than changed in place, so readers of the state see
                // the update. The round's first line takes the lowest free place.
                outcomes.value = outcomes.value + round
                stage.value = if (lower) CastingStage.RevealingLowerLines else CastingStage.RevealingUpperLines
                // Each animateTo suspends until it ends, so the three lines fade in one after
                // another at 400 ms each, about 1.2 s in all.
                round.forEach { it.reveal.animateTo(1f, tween(400)) }
                stage.value = if (lower) CastingStage.LowerComplete else CastingStage.UpperComplete
                // Only after the second round: UpperComplete holds for 800 ms, then Complete
                // enables the interpret button and starts completionProgress. The coroutine runs
                // in the screen's scope, so leaving the screen cancels it midway.
                if (!lower) {
                    delay(800L)
                    stage.value = CastingStage.Complete
                }
            }
        }
        else -> Unit
    }
}

/**
 * Records the cast at the backend, which answers with the primary and changed hexagrams; the
 * interpretation is revealed and handed on once it arrives. A failure allows a retry.
 */
internal fun submit(
    api: DivinationAPI,
    analysis: DivinationQuestionAnalysis,
    request: MutableState<APICancellable?>,
    submitting: MutableState<Boolean>,
    failed: MutableState<Boolean>,
    scope: CoroutineScope,
    interpretationTransition: Animatable<Float, AnimationVector1D>,
    onCompleted: (DivinationInterpretationInput) -> Unit,
    hexagram: SixYaoHexagram,
) {
    // A second call while one is pending does nothing.
    if (submitting.value) return
    submitting.value = true
    failed.value = false
    request.value?.cancel()
    // On success nothing here changes submitting or failed; the built input goes to
    // revealInterpretation in the screen's scope. On failure submitting is cleared so the button
    // and the banner's retry work again.
    request.value = api.cast(analysis, hexagram) { result ->
        result.onSuccess { castResult ->
            val input = DivinationInterpretationInput(analysis = analysis, localHexagram = hexagram, castResult = castResult)
            scope.launch { revealInterpretation(interpretationTransition, onCompleted, input, submitting) }
        }
        result.onFailure {
            submitting.value = false
            failed.value = true
        }
    }
}

/**
 * A tap and a long press do the same thing. The hand images have no content description; the shell
 * carries the manual-trigger label for accessibility.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
private fun CastingShell(angle: Float, onCast: () -> Unit) {
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Image(painterResource(R.drawable.divination_shake_left_hand), null, Modifier.size(36.dp, 48.dp))
            Image(
                painter = painterResource(R.drawable.divination_turtle_shell),
                contentDescription = stringResource(R.string.divination_casting_manual_trigger),
                modifier = Modifier
                    .padding(horizontal = 8.dp)
                    .size(120.dp)
                    .rotate(angle)
                    .combinedClickable(onLongClick = onCast, onClick = onCast),
            )
            Image(painterResource(R.drawable.divination_shake_right_hand), null, Modifier.size(36.dp, 48.dp))
        }
        Text(
            text = stringResource(R.string.divination_casting_hold_hint),
            modifier = Modifier.padding(top = 16.dp),
            color = ZenoraTextPrimary.copy(alpha = 0.6f),
            fontSize = 14.sp,
            fontFamily = ZenoraSerif,
        )
        Text(
            text = stringResource(R.string.divination_casting_tap_fallback),
            modifier = Modifier.padding(top = 4.dp),
            color = ZenoraTextPrimary.copy(alpha = 0.45f),
            fontSize = 12.sp,
            fontFamily = ZenoraSerif,
        )
    }
}

/**
 * Each row's alpha follows its outcome's reveal, so a line's coins fade in together with the
 * matching line in the hexagram.
 */
@Composable
private fun CastCoins(round: List<CastingOutcome>) {
    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        // The round's top line first, as the hexagram above lists it.
        round.asReversed().forEach { outcome ->
            Row(Modifier.alpha(outcome.reveal.value), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                outcome.coins.forEach { heads ->
                    Image(
                        painter = painterResource(if (heads) R.drawable.divination_coin_front else R.drawable.divination_coin_back),
                        contentDescription = null,
                        modifier = Modifier.size(32.dp),
                    )
                }
            }
        }
    }
}

/** The six line places, top first; each cast line fades in with its own reveal. */
@Composable
private fun CastHexagram(outcomes: List<CastingOutcome>, modifier: Modifier = Modifier) {
    Column(modifier = modifier, verticalArrangement = Arrangement.spacedBy(10.dp)) {
        // Counts down from 5 because outcomes are stored bottom first, so the top line is drawn
        // first. Places not yet cast show a faint 128 dp bar, the same size as a cast line.
        for (place in 5 downTo 0) {
            val outcome = outcomes.getOrNull(place)
            if (outcome == null) {
                Box(Modifier.size(128.dp, 12.dp).background(ZenoraTextPrimary.copy(alpha = 0.08f), RoundedCornerShape(6.dp)))
            } else {
                HexagramLine(outcome.line, 128.dp, Modifier.alpha(outcome.reveal.value))
            }
        }
    }
}

/** One line: yang is a whole bar, yin a bar broken in the middle; a changing line glows. */
@Composable
private fun HexagramLine(kind: SixYaoLineKind, width: Dp, modifier: Modifier = Modifier) {
    // The glow is drawn first, under the bars. Row spacing is a sixth of the width. A yang line is
    // one bar filling the row; a yin line is two equal bars with that gap. Example: at 128 dp the
    // gap is about 21.3 dp and each half about 53.3 dp.
    Box(modifier.size(width, 12.dp)) {
        if (kind.isChanging) {
            Image(painterResource(R.drawable.divination_moving_line_glow), null, Modifier.fillMaxSize())
        }
        Row(Modifier.fillMaxSize().padding(vertical = 2.dp), horizontalArrangement = Arrangement.spacedBy(width / 6)) {
            val color = ZenoraTextPrimary.copy(alpha = 0.8f)
            Box(Modifier.weight(1f).fillMaxSize().background(color, RoundedCornerShape(4.dp)))
            if (!kind.isYang) Box(Modifier.weight(1f).fillMaxSize().background(color, RoundedCornerShape(4.dp)))
        }
    }
}

/**
 * The primary hexagram and, when lines change, the changed one beside it, with the changing lines
 * marked on the outer side of each.
 */
@Composable
fun DivinationHexagramHeader(
    input: DivinationInterpretationInput,
    modifier: Modifier = Modifier,
) {
    // When the cast result has no changed hexagram, only the primary is drawn.
    val changed = input.castResult.bianHexagram
    Row(
        modifier = modifier.padding(top = 12.dp),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.Top,
    ) {
        // The primary uses the locally cast lines, so its marks come from their own isChanging
        // through the default changingPlaces.
        HeaderHexagram(
            title = stringResource(R.string.divination_interpretation_primary),
            hexagram = input.castResult.benHexagram,
            lines = input.localHexagram.linesFromBottom,
            labelSide = HexagramLineLabelSide.Leading,
            modifier = Modifier.weight(1f),
        )
        if (changed != null) {
            // The changed hexagram's lines are rebuilt from its binaryCode. Its marks are set at
            // the primary's changing places, so the same positions are marked on both sides.
            HeaderHexagram(
                title = stringResource(R.string.divination_interpretation_changed),
                hexagram = changed,
                lines = sixYaoHexagramFromBinaryCodes(changed.binaryCode, null).linesFromBottom,
                labelSide = HexagramLineLabelSide.Trailing,
                modifier = Modifier.weight(1f),
                changingPlaces = input.localHexagram.linesFromBottom.map { it.isChanging },
            )
        }
    }
}

/**
 * Expects at least six entries in both lines and changingPlaces, since places 5 to 0 are indexed
 * directly. The marks sit on the side given by labelSide.
 */
@Composable
private fun HeaderHexagram(
    title: String,
    hexagram: DivinationHexagram,
    lines: List<SixYaoLineKind>,
    labelSide: HexagramLineLabelSide,
    modifier: Modifier = Modifier,
    changingPlaces: List<Boolean> = lines.map { it.isChanging },
) {
    Column(modifier = modifier, horizontalAlignment = Alignment.CenterHorizontally) {
        Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
            for (place in 5 downTo 0) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // An unmarked row still gets an empty LineMark, so every row keeps the same 14
                    // dp column and the lines stay aligned.
                    val mark = if (changingPlaces[place]) "•" else ""
                    if (labelSide == HexagramLineLabelSide.Leading) LineMark(mark)
                    HexagramLine(lines[place], 120.dp)
                    if (labelSide == HexagramLineLabelSide.Trailing) LineMark(mark)
                }
            }
        }
        Text(
            text = title,
            modifier = Modifier.padding(top = 12.dp),
            color = ZenoraTextPrimary.copy(alpha = 0.6f),
            fontSize = 12.sp,
            fontFamily = ZenoraSerif,
        )
        // The display name is formatted from the hexagram's kingWenId and name.
        Text(
            text = stringResource(R.string.divination_interpretation_hexagram_display_name, hexagram.kingWenId, hexagram.name),
            color = ZenoraTextPrimary,
            fontSize = 18.sp,
            fontWeight = FontWeight.SemiBold,
            fontFamily = ZenoraSerif,
        )
    }
}

/**
 * The fixed width is the same whether the mark is empty or not.
 */
@Composable
private fun LineMark(mark: String) {
    Text(text = mark, modifier = Modifier.width(14.dp), color = ZenoraTextPrimary, fontSize = 12.sp, textAlign = TextAlign.Center)
}

/** The classical judgment. */
internal fun judgmentTitle(hexagram: DivinationHexagram): String = hexagram.judgmentZhHant

/** Its English rendering for English readers; null for the others, who read the original. */
internal fun judgmentDetail(isEnglish: Boolean, hexagram: DivinationHexagram): String? =
    hexagram.judgmentEn.takeIf { isEnglish && it.isNotBlank() }

/**
 * A reading already held (reopened from history) is handed over as it is, with no request; else
 * the backend is asked for it, and a failure completes with null. The text goes into
 * onStreamSnapshot as it arrives, before onComplete.
 */
internal fun interpret(
    api: DivinationAPI,
    input: DivinationInterpretationInput,
    onStreamSnapshot: MutableState<String>,
    onComplete: (String?) -> Unit,
): APICancellable? {
    // Returns null because no request is made. onComplete runs before this function returns.
    input.cachedSimpleReading?.let {
        onStreamSnapshot.value = it
        onComplete(it)
        return null
    }
    // On failure the snapshot keeps its earlier value and onComplete gets null. On success both
    // get the same text.
    return api.reading(input.castResult.recordId) { result ->
        result.onSuccess { onStreamSnapshot.value = it }
        onComplete(result.getOrNull())
    }
}

/**
 * A deep reading unlocked before is fetched again at no cost. Otherwise one of the remaining deep
 * readings is used; with none left it goes to the purchase when purchases are allowed, as it does
 * when the backend finds the quota exhausted.
 */
internal fun openDeepReading(
    input: DivinationInterpretationInput,
    allowsQuotaPurchase: Boolean,
    onQuotaPurchase: () -> Unit,
    api: DivinationAPI,
    deepLoadingState: MutableState<Boolean>,
    deepRemainingState: MutableState<Int>,
    deepFailedState: MutableState<Boolean>,
    deepRequestState: MutableState<APICancellable?>,
    onDeepReading: (DivinationDeepReading) -> Unit,
) {
    // Does nothing while a deep-reading request is pending.
    if (deepLoadingState.value) return
    // Example: a reading not yet unlocked with 0 left goes to the purchase when allowed and
    // otherwise does nothing. An unlocked reading skips this check even at 0.
    if (!input.deepReadingDone && deepRemainingState.value <= 0) {
        if (allowsQuotaPurchase) onQuotaPurchase()
        return
    }
    // Clears any earlier failure and cancels an earlier request before the new one.
    deepLoadingState.value = true
    deepFailedState.value = false
    deepRequestState.value?.cancel()
    deepRequestState.value = api.deepReading(input.castResult.recordId) { result ->
        deepLoadingState.value = false
        result.onSuccess { reading ->
            if (!input.deepReadingDone) deepRemainingState.value = (deepRemainingState.value - 1).coerceAtLeast(0)
            onDeepReading(reading)
        }
        result.onFailure { error ->
            val quotaExhausted = error is APIError.FrontBusiness && error.code == FrontAPIStatusCode.BenefitQuotaExceeded
            if (quotaExhausted) deepRemainingState.value = 0
            if (quotaExhausted && allowsQuotaPurchase) onQuotaPurchase() else deepFailedState.value = true
        }
    }
}

/**
 * Shows the header hexagrams, the question, the primary and changed sections, the reading, and a
 * deep-reading button pinned under the scroll area. The reading is loaded per record, and the
 * deep-reading count is refreshed on each resume.
 */
@Composable
fun DivinationInterpretationScreen(
    input: DivinationInterpretationInput,
    divinationAPI: DivinationAPI,
    profileBenefitAPI: BenefitAPI,
    onDismiss: () -> Unit,
    onDeepReadingLoaded: (DivinationDeepReading) -> Unit,
    onPurchaseDeepReading: () -> Unit,
    externalPurchasesEnabled: Boolean,
    modifier: Modifier = Modifier,
) {
    // Only the first locale's language decides whether English renderings are shown.
    val isEnglish = LocalConfiguration.current.locales[0]?.language == "en"
    val lifecycleOwner = LocalLifecycleOwner.current
    // Keyed on the record, so another record starts from an empty reading.
    val reading = remember(input.castResult.recordId) { mutableStateOf("") }
    val loading = remember { mutableStateOf(false) }
    val failed = remember { mutableStateOf(false) }
    val readingRequest = remember { mutableStateOf<APICancellable?>(null) }
    val benefitRequest = remember { mutableStateOf<APICancellable?>(null) }
    val deepRequest = remember { mutableStateOf<APICancellable?>(null) }
    val deepLoading = remember { mutableStateOf(false) }
    // Starts at 0 until the benefits answer arrives. Until then the button offers the purchase, or
    // is hidden when purchases are off.
    val deepRemaining = remember { mutableIntStateOf(0) }
    val deepFailed = remember { mutableStateOf(false) }
    // Built with the reading, loading and failure states. The effect below runs it once per
    // record, and the banner's retry reuses it.
    val load = DivinationInterpretationLoadAction(input, divinationAPI, readingRequest, loading, failed, reading)
    // Takes the same arguments as openDeepReading.
    val openDeep = rememberDeepReadingAction(
        input = input,
        allowsQuotaPurchase = externalPurchasesEnabled,
        onQuotaPurchase = onPurchaseDeepReading,
        api = divinationAPI,
        deepLoadingState = deepLoading,
        deepRemainingState = deepRemaining,
        deepFailedState = deepFailed,
        deepRequestState = deepRequest,
        onDeepReading = onDeepReadingLoaded,
    )

    // Runs again only when the record id changes.
    LaunchedEffect(input.castResult.recordId) { load() }
    // The remaining deep readings are fetched again on each resume, so a purchase made meanwhile
    // shows.
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) {
                // Drops any benefits request still pending before making a new one.
                benefitRequest.value?.cancel()
                // A missing entry counts as 0. A failed request leaves the count unchanged.
                benefitRequest.value = profileBenefitAPI.myBenefits { result ->
                    result.onSuccess { deepRemaining.intValue = it.remainingFor("divinationDeep") ?: 0 }
                }
            }
        }
        // A lifecycle that is already resumed delivers ON_RESUME to a newly added observer at
        // once, so the first fetch happens on entry.
        lifecycleOwner.lifecycle.addObserver(observer)
        // Its result is the effect's dispose result. It is given the owner, the observer and all
        // three pending requests.
        InterpretationDisposable(lifecycleOwner, observer, readingRequest, benefitRequest, deepRequest)
    }
    // Always enabled: back dismisses at once, even while requests are pending.
    BackHandler(onBack = onDismiss)

    DivinationBackground(modifier) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .statusBarsPadding()
                .navigationBarsPadding(),
        ) {
            ZenoraTopBar(
                backContentDescription = stringResource(R.string.divination_start_back),
                onBack = onDismiss,
                title = stringResource(R.string.divination_interpretation_title),
            )
            // Only this part scrolls, so the deep-reading button below stays visible.
            Column(
                modifier = Modifier
                    .weight(1f)
                    .verticalScroll(rememberScrollState())
                    .padding(start = 20.dp, end = 20.dp, bottom = 24.dp),
            ) {
                DivinationHexagramHeader(input = input, modifier = Modifier.fillMaxWidth())
                Text(
                    text = input.analysis.optimizedQuestion,
                    modifier = Modifier.padding(top = 20.dp, bottom = 24.dp),
                    color = ZenoraTextPrimary,
                    fontSize = 16.sp,
                    fontFamily = ZenoraSerif,
                    lineHeight = 26.sp,
                )
                DivinationInterpretationPrimarySection(input = input, isEnglish = isEnglish)
                // The changed section and its spacer appear only with a changed hexagram.
                input.castResult.bianHexagram?.let { changed ->
                    Spacer(Modifier.height(28.dp))
                    DivinationInterpretationChangedSection(changed = changed, isEnglish = isEnglish)
                }
                Spacer(Modifier.height(28.dp))
                DivinationInterpretationReadingSection(readingState = reading, loadingState = loading)
            }
            DeepReadingButton(
                input = input,
                remaining = deepRemaining.intValue,
                loading = deepLoading.value,
                purchasesEnabled = externalPurchasesEnabled,
                onClick = openDeep,
            )
        }

        // One banner serves both failures. Retry reloads the reading if that failed, even when a
        // deep reading failed too, and otherwise retries the deep reading.
        if (failed.value || deepFailed.value) {
            AppErrorBanner(
                message = stringResource(R.string.common_load_failed),
                retryTitle = stringResource(R.string.common_retry),
                onRetry = if (failed.value) load else openDeep,
                modifier = Modifier.padding(horizontal = 20.dp, vertical = 12.dp),
            )
        }
    }
}

/**
 * Views a deep reading unlocked before, or starts one with the count left; with none left it
 * offers the purchase, and without purchases it is not shown.
 */
@Composable
private fun DeepReadingButton(
    input: DivinationInterpretationInput,
    remaining: Int,
    loading: Boolean,
    purchasesEnabled: Boolean,
    onClick: () -> Unit,
) {
    // Offers the purchase only for a reading not yet unlocked with none left, and hides the button
    // in that case when purchases are off. It is disabled while a deep reading loads. The subtitle
    // is empty for an unlocked reading, the purchase hint for a purchase, and the count left
    // otherwise.
    val purchase = !input.deepReadingDone && remaining <= 0
    if (purchase && !purchasesEnabled) return
    DivinationPrimaryButton(
        title = stringResource(
            when {
                input.deepReadingDone -> R.string.divination_deep_view
                purchase -> R.string.divination_deep_purchase
                else -> R.string.divination_deep_start
            },
        ),
        enabled = !loading,
        onClick = onClick,
        modifier = Modifier.padding(start = 20.dp, top = 12.dp, end = 20.dp, bottom = 20.dp),
        subtitle = when {
            input.deepReadingDone -> null
            purchase -> stringResource(R.string.divination_deep_purchase_hint)
            else -> stringResource(R.string.divination_deep_remaining, remaining)
        },
    )
}
