package com.dalroza.zenora.feature.payment

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.dalroza.zenora.R

/**
 * Close button at the start of the header ([R.drawable.onboarding_membership_close]).
 *
 * @property onBack Invoked when the user taps the icon.
 */
internal class MembershipBackButton(
    private val onBack: () -> Unit,
) {
    /** Renders the close icon at the center start of a padded full-width box. */
    @Composable
    fun LazyItemScope.Content() {
        // The padding sets the header's height and insets the icon 18dp from the start edge.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 18.dp, vertical = 10.dp),
            contentAlignment = Alignment.TopStart,
        ) {
            // Only the 25dp icon takes taps, not the padded box around it. Its own
            // align(CenterStart) overrides the box's TopStart alignment.
            Image(
                painter = painterResource(R.drawable.onboarding_membership_close),
                contentDescription = stringResource(R.string.profile_settings_back),
                modifier = Modifier
                    .align(Alignment.CenterStart)
                    .size(25.dp)
                    .clickable(onClick = onBack),
            )
        }
    }
}
