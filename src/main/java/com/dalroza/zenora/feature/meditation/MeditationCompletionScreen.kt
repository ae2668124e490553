/*
 * Shows the screen after a meditation ends as one scrolling list: a session header, a quote, an
 * optional feedback section, scene recommendations, and again and home buttons, with an error
 * banner drawn over the list. Recommendations load from the recommendation API on first
 * composition and again whenever the sutra flag changes. Feedback text, progress flags, the error
 * message and the pending feedback request are held in remembered state objects and handed to the
 * feedback item, so that item and this screen read and write the same values. Any pending feedback
 * or recommendation request is cancelled when the screen leaves composition.
 */
package com.dalroza.zenora.feature.meditation

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.dalroza.zenora.AppServices
import com.dalroza.zenora.R
import com.dalroza.zenora.core.image.RemoteImage
import com.dalroza.zenora.core.networking.APICancellable
import com.dalroza.zenora.core.recommendations.SceneRecommendAPI
import com.dalroza.zenora.core.recommendations.SceneRecommendation
import com.dalroza.zenora.core.ui.AppErrorBanner
import com.dalroza.zenora.ui.theme.zenoraSerif
import com.dalroza.zenora.ui.theme.zenoraTextPrimary
import com.dalroza.zenora.ui.theme.zenoraTextSecondary

@Composable
fun MeditationCompletionScreen(
    session: MeditationArrangedSession,
    feedbackAPI: MeditationArrangeAPI,
    recommendAPI: SceneRecommendAPI,
    onAgain: () -> Unit,
    onHome: () -> Unit,
    onRecommendation: (String) -> Unit,
    allowsSutraRecommendations: Boolean = true,
    modifier: Modifier = Modifier
) {
    // These are kept as MutableState objects rather than delegated vars because the feedback item
    // receives the objects themselves and writes to them.
    val feedbackText = remember { mutableStateOf("") }
    val feedbackSubmitting = remember { mutableStateOf(false) }
    val feedbackSubmitted = remember { mutableStateOf(false) }
    var recommendations by remember { mutableStateOf<List<SceneRecommendation>>(emptyList()) }
    // The state object is passed to the feedback item, and the delegated var below lets this
    // screen read and clear the same message.
    val errorMessageState = remember { mutableStateOf<String?>(null) }
    var errorMessage by errorMessageState
    // The feedback item stores its request here, which lets the dispose handler cancel it.
    val feedbackRequestState = remember { mutableStateOf<APICancellable?>(null) }
    var feedbackRequest by feedbackRequestState
    var recommendationRequest by remember { mutableStateOf<APICancellable?>(null) }
    // stringResource can only be called during composition, so the text is resolved here and
    // passed to the feedback item.
    val unknownError = stringResource(R.string.auth_error_unknown)

    // Load "meditation" scene recommendations; sutra entries only when allowed.
    LaunchedEffect(allowsSutraRecommendations) {
        // A new load cancels the one started under the previous flag value, so only the latest
        // request stays in flight.
        recommendationRequest?.cancel()
        // Only success updates the list, so a failure keeps the previous list, which is empty on
        // first load and hides the section. With the flag off, a list of three where one entry is
        // a sutra shows two rows.
        recommendationRequest = recommendAPI.list("meditation") { result ->
            result.onSuccess { list ->
                recommendations = if (allowsSutraRecommendations) list else list.filterNot { it.isSutra }
            }
        }
    }

    // Cancel any in-flight requests when the screen leaves composition.
    DisposableEffect(Unit) {
        // This runs once when the screen leaves composition because the key is Unit.
        onDispose {
            feedbackRequest?.cancel()
            recommendationRequest?.cancel()
        }
    }

    Box(
        modifier = modifier
            .fillMaxSize()
            .background(Color(0xFFF0F0F0))
    ) {
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .statusBarsPadding()
                .navigationBarsPadding(),
            contentPadding = PaddingValues(start = 20.dp, end = 20.dp, top = 49.dp, bottom = 32.dp),
            verticalArrangement = Arrangement.spacedBy(0.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            item { SessionHeaderItem(session) }

            item { QuoteItem(session) }

            // Feedback is offered only for sessions that carry a record id.
            if (session.recordId != null) {
                item {
                    MeditationCompletionItemContent(
                        feedbackSubmitted,
                        feedbackText,
                        feedbackSubmitting,
                        feedbackAPI,
                        session,
                        errorMessageState,
                        unknownError,
                        feedbackRequestState
                    ).invoke(this)
                }
            }

            // The heading and rows are left out together, so an empty or failed load leaves no
            // orphan heading.
            if (recommendations.isNotEmpty()) {
                item { MeditationCompletionSuggestionTitle() }
                // Rows are keyed by index into the current list, and a tap reports the tapped
                // entry's type.
                items(recommendations.size) { index ->
                    RecommendationItem(recommendations) { onRecommendation(it.type) }.invoke(this, index)
                }
            }

            item { AgainButtonItem(onAgain).invoke(this) }
            item { HomeButtonItem(onHome).invoke(this) }
        }

        // The banner is declared after the list inside the Box, so it draws on top. Retry only
        // clears the message and does not resend a request.
        errorMessage?.let { msg ->
            AppErrorBanner(
                message = msg,
                retryTitle = stringResource(R.string.common_retry),
                onRetry = { errorMessage = null },
                modifier = Modifier.padding(start = 20.dp, end = 20.dp, top = 12.dp)
            )
        }
    }
}

/**
 * Draws one recommendation as a full-width row 79dp high. The corner radius of 39.5dp is half that
 * height, so both ends are fully rounded. A tap anywhere on the row calls onClick.
 */
@Composable
internal fun RecommendationCard(
    item: SceneRecommendation,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Leading icon + title/subtitle + trailing chevron.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .height(79.dp)
            .clip(RoundedCornerShape(39.5.dp))
            .background(Color.White.copy(alpha = 0.6f))
            .clickable(onClick = onClick)
            .padding(horizontal = 18.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        // A 46dp image clipped with a 23dp radius shows as a circle, and Crop fills it without
        // distortion.
        RemoteImage(
            imageManager = AppServices.imageManager,
            url = item.iconUrl,
            placeholder = R.drawable.wisdom_icon_meditation,
            contentDescription = null,
            modifier = Modifier
                .size(46.dp)
                .clip(RoundedCornerShape(23.dp)),
            contentScale = ContentScale.Crop
        )
        // Weight 1 gives the text all width left over after the icon and chevron, so the chevron
        // stays at the right edge. One line each keeps the row's fixed height.
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = item.title,
                color = zenoraTextPrimary,
                fontSize = 16.sp,
                fontWeight = FontWeight.SemiBold,
                fontFamily = zenoraSerif,
                maxLines = 1
            )
            Text(
                text = item.description,
                color = zenoraTextSecondary,
                fontSize = 13.sp,
                fontFamily = zenoraSerif,
                maxLines = 1
            )
        }
        Text(text = "›", color = zenoraTextSecondary, fontSize = 24.sp)
    }
}
