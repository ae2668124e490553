/*
 * Builds the personal-info card body as one column. At the top is a tappable header row that calls
 * onPersonalInfo, then a faint divider. Below it are four EditRow entries for gender, birthday,
 * birth time and birth location. Each row's value slot gets a composable that is handed the same
 * userState, so all four read one shared profile holder. The caller owns both the callback and the
 * state, and this function itself never assigns userState.
 */
package com.dalroza.zenora.feature.profile

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.dalroza.zenora.core.user.UserProfile
import com.dalroza.zenora.ui.theme.zenoraSerif
import com.dalroza.zenora.ui.theme.zenoraTextPrimary
import com.dalroza.zenora.ui.theme.zenoraTextSecondary

/** Card content: the personal info entry followed by the gender and birth detail rows. */
@Composable
internal fun BoxScope.ProfileEditPersonalInfoContent(
    onPersonalInfo: () -> Unit,
    userState: MutableState<UserProfile?>,
) {
    // The order is the header, the divider, and then the detail rows with an EditSeparator placed
    // only between neighbours, so no separator follows the last row.
    Column {
        // clickable comes before padding in the modifier chain, so the whole 92 dp row reacts to
        // taps, including the 22 dp start and 18 dp end insets, and not only the inner content.
        Row(
            modifier = Modifier.fillMaxWidth().height(92.dp)
                .clickable(onClick = onPersonalInfo)
                .padding(start = 22.dp, end = 18.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // weight(1f) gives the title and hint all the width the chevron leaves free, which
            // keeps the chevron at the end. The hint is capped at one line so that long text
            // cannot spill past the fixed row height.
            Column(
                content = {
                    Text(
                        text = stringResource(com.dalroza.zenora.R.string.profile_edit_personal_info),
                        color = zenoraTextPrimary,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.SemiBold,
                        fontFamily = zenoraSerif,
                    )
                    Text(
                        text = stringResource(com.dalroza.zenora.R.string.profile_edit_personal_info_hint),
                        modifier = Modifier.padding(top = 7.dp),
                        color = zenoraTextSecondary.copy(alpha = 0.72f),
                        fontSize = 14.sp,
                        fontFamily = zenoraSerif,
                        maxLines = 1,
                    )
                },
                modifier = Modifier.weight(1f),
            )
            // The chevron has no click handler of its own, so a tap on it is handled by the row's
            // clickable.
            Text(
                text = "›",
                color = zenoraTextSecondary.copy(alpha = 0.55f),
                fontSize = 24.sp,
            )
        }
        // The divider is inset 18 dp on each side and drawn in 5% black.
        HorizontalDivider(
            modifier = Modifier.padding(horizontal = 18.dp),
            color = Color.Black.copy(alpha = 0.05f),
        )
        // Each detail row passes minHeight 56 dp, so a row keeps at least that height even when
        // its value is short. The second positional argument is null in all four rows.
        EditRow(
            label = stringResource(com.dalroza.zenora.R.string.profile_edit_gender),
            null,
            minHeight = 56.dp,
            value = { GenderValue(userState) },
        )
        EditSeparator()
        EditRow(
            label = stringResource(com.dalroza.zenora.R.string.profile_edit_birthday),
            null,
            minHeight = 56.dp,
            value = { BirthdayValue(userState) },
        )
        EditSeparator()
        EditRow(
            label = stringResource(com.dalroza.zenora.R.string.profile_edit_birth_time),
            null,
            minHeight = 56.dp,
            value = { BirthTimeValue(userState) },
        )
        EditSeparator()
        EditRow(
            label = stringResource(com.dalroza.zenora.R.string.profile_edit_birth_location),
            null,
            minHeight = 56.dp,
            value = { BirthLocationValue(userState) },
        )
    }
}
