/*
 * Lays out the profile screen as one lazy-list item: a header row with the title and a settings
 * icon, then the main card, the stats card, the history card and a centered disclaimer, in that
 * order. The class is itself a function of LazyListScope, so an instance can be passed where a
 * lazy list expects its content lambda. A null callback leaves its control with no click action,
 * and showsMembership also gates the membership handler.
 */
package com.dalroza.zenora.feature.profile

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.Text
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalroza.zenora.R
import com.dalroza.zenora.ui.theme.ZenoraTextPrimary
import com.dalroza.zenora.ui.theme.ZenoraTextTertiary

internal class ProfileScreenLazyContent(
    private val state: ProfileUiState,
    private val onEditProfileClick: (() -> Unit)?,
    private val showsMembership: Boolean,
    private val onMembershipClick: (() -> Unit)?,
    private val onEnergyClick: (() -> Unit)?,
    private val onWishesClick: (() -> Unit)?,
    private val onHexagramsClick: (() -> Unit)?,
    private val onSettingsClick: (() -> Unit)?,
) : (LazyListScope) -> Unit {
    /**
     * Silences the warning for the local onSettingsClick below, which shadows the property of the
     * same name.
     */
    @Suppress("NAME_SHADOWING")
    override fun invoke(scope: LazyListScope) {
        // All sections share a single item, so they compose and scroll as one unit rather than as
        // one item per card.
        scope.item {
            // The null check and the click handler below both read this local copy.
            val onSettingsClick = onSettingsClick
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    text = stringResource(R.string.profile_title),
                    color = ZenoraTextPrimary,
                    fontSize = 18.sp,
                    fontWeight = FontWeight.SemiBold,
                )
                Image(
                    painter = painterResource(R.drawable.profile_settings_icon),
                    contentDescription = stringResource(R.string.profile_settings_accessibility_label),
                    modifier = Modifier
                        .size(24.dp)
                        .then(
                            if (onSettingsClick != null) {
                                // Only a non-null handler makes the icon clickable; with null the
                                // icon stays a plain image with no click action.
                                Modifier.clickable(onClick = onSettingsClick)
                            } else {
                                Modifier
                            },
                        ),
                )
            }
            // Membership clicks are passed on only when showsMembership is true; otherwise the
            // card gets null even if a handler was supplied.
            ProfileMainCard(
                state = state,
                onEditProfileClick = onEditProfileClick,
                onMembershipClick = if (showsMembership) onMembershipClick else null,
                onEnergyClick = onEnergyClick,
                showsMembership = showsMembership,
                modifier = Modifier.padding(top = 24.dp),
            )
            // This card and the history card below both read the same state.stats.
            StatsCard(
                stats = state.stats,
                modifier = Modifier.padding(top = 24.dp),
            )
            HistoryCard(
                stats = state.stats,
                onWishesClick = onWishesClick,
                onHexagramsClick = onHexagramsClick,
                modifier = Modifier.padding(top = 20.dp),
            )
            Text(
                text = stringResource(R.string.profile_disclaimer),
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = 20.dp, top = 54.dp, end = 20.dp),
                color = ZenoraTextTertiary,
                fontSize = 12.sp,
                fontWeight = FontWeight.SemiBold,
                textAlign = TextAlign.Center,
            )
        }
    }
}
