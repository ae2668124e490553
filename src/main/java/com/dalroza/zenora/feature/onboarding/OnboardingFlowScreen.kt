package com.dalroza.zenora.feature.onboarding

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.EnterExitState
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalroza.zenora.R
import com.dalroza.zenora.core.auth.AuthSessionManager
import com.dalroza.zenora.core.benefits.BenefitAPI
import com.dalroza.zenora.feature.auth.AuthTitle
import com.dalroza.zenora.core.media.LoopingBackgroundVideo
import com.dalroza.zenora.core.payment.StripePaymentAPI
import com.dalroza.zenora.core.payment.StripeWebPaymentLauncher
import com.dalroza.zenora.core.ui.AppErrorBanner
import com.dalroza.zenora.core.ui.AppLoadingOverlay
import com.dalroza.zenora.feature.profile.data.ProfileDataAPI
import com.dalroza.zenora.ui.theme.ZenoraSerif

/**
 * The onboarding flow: one page per step of its controller, which starts with the questionnaire
 * when the screen enters and is disposed with it. Finishing needs no callback here: the controller
 * refreshes the user, and the root leaves onboarding once profileCompleted is true. A failed stage
 * shows a banner whose Retry repeats only that stage. The root holds the arranged session, so
 * onArrangeSessionChanged is not called here; usePaymentSandbox is false in review mode, which
 * leaves the membership step out.
 */
@Composable
internal fun OnboardingFlowScreen(
    manager: AuthSessionManager,
    api: OnboardingAPI,
    geoApi: GeoAPI,
    profileDataApi: ProfileDataAPI,
    @Suppress("UNUSED_PARAMETER") onArrangeSessionChanged: () -> Unit,
    onArrangeRequested: (String, () -> Unit) -> Unit,
    benefitApi: BenefitAPI,
    stripePaymentApi: StripePaymentAPI,
    stripeLauncher: StripeWebPaymentLauncher,
    usePaymentSandbox: Boolean,
) {
    val allowsMembershipStep = usePaymentSandbox
    val controller = remember(manager, api, geoApi, profileDataApi) {
        OnboardingFlowController(manager, api, geoApi, profileDataApi, allowsMembershipStep, OnboardingFlowNoopFirst)
    }
    DisposableEffect(controller) {
        controller.start()
        OnboardingFlowDisposer(controller)
    }
    val state = controller.state
    Box(modifier = Modifier.fillMaxSize().background(Color.White)) {
        LoopingBackgroundVideo(videoRes = R.raw.onboarding_background_video, modifier = Modifier.fillMaxSize())
        // Nearly opaque wash, so the video only tints the pages and the dark text stays readable.
        Box(modifier = Modifier.fillMaxSize().background(Color.White.copy(alpha = 0.86f)))
        AnimatedContent(
            targetState = state,
            modifier = Modifier.fillMaxSize().statusBarsPadding().navigationBarsPadding(),
            transitionSpec = { fadeIn() + slideInVertically(initialOffsetY = OnboardingFlowFixedTwenty) togetherWith fadeOut() },
            contentKey = { it.step },
            label = "onboarding-step",
        ) { shown ->
            // The timed steps move on only once their page has finished entering.
            val revealed = transition.currentState == EnterExitState.Visible
            LaunchedEffect(revealed, shown.step) { advanceOnboardingSteps(revealed, shown, controller) }
            OnboardingFlowContent(
                state = shown,
                controller = controller,
                allowsMembershipStep = allowsMembershipStep,
                benefitAPI = benefitApi,
                stripePaymentAPI = stripePaymentApi,
                stripePaymentLauncher = stripeLauncher,
                onBeginMeditation = onArrangeRequested,
            )(this)
        }
        state.failure?.let {
            AppErrorBanner(
                message = state.failureMessage ?: stringResource(R.string.common_load_failed),
                retryTitle = stringResource(R.string.common_retry),
                onRetry = RetryAction(controller),
            )
        }
        // The analysis step shows its own loading page instead of the overlay.
        AppLoadingOverlay(
            visible = state.blocking && state.step != OnboardingStep.AnalysisLoading,
            message = stringResource(R.string.common_loading),
        )
    }
}

/** The dark pill button of every onboarding page; disabled, it fades and ignores taps. */
@Composable
internal fun OnboardingButton(
    text: String,
    enabled: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Surface(
        onClick = onClick,
        modifier = modifier.fillMaxWidth().height(52.dp),
        enabled = enabled,
        shape = RoundedCornerShape(26.dp),
        color = Color(0xFF313131).copy(alpha = if (enabled) 1f else 0.42f),
    ) {
        Box(contentAlignment = Alignment.Center) {
            Text(text = text, color = Color.White, fontSize = 17.sp, fontWeight = FontWeight.SemiBold, fontFamily = ZenoraSerif)
        }
    }
}

/** A title and subtitle centred on the page, for the steps that only show a message. */
@Composable
internal fun CenterMessagePage(title: String, subtitle: String) {
    Column(
        modifier = Modifier.fillMaxSize().padding(horizontal = 32.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        AuthTitle(text = title, subtitle = subtitle)
    }
}
