/*
 * Builds the membership screen's header as a lazy-list item: a congratulation title, a subtitle
 * chosen by membership status, an optional expiry line and the plan selector. The selector writes
 * into selectedPlan and userChangedPlan, which the caller owns and passes in, so a tap here
 * reaches every other reader of those same state holders.
 */
package com.dalroza.zenora.feature.profile

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalroza.zenora.R
import com.dalroza.zenora.core.benefits.MyBenefits
import com.dalroza.zenora.ui.theme.zenoraSerif
import com.dalroza.zenora.ui.theme.zenoraTextPrimary

@Composable
internal fun LazyItemScope.ProfileMembershipHeaderItem(
    premium: Boolean,
    benefits: MutableState<MyBenefits?>,
    selectedPlan: MutableIntState,
    userChangedPlan: MutableState<Boolean>
) {
    Column(
        modifier = Modifier.fillMaxWidth().padding(bottom = 24.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            text = stringResource(R.string.profile_membership_congrats),
            color = zenoraTextPrimary,
            fontSize = 24.sp,
            fontFamily = zenoraSerif,
            fontWeight = FontWeight.SemiBold,
            modifier = Modifier.padding(top = 58.dp)
        )
        // Members and non-members get different subtitle strings, while the title above is the
        // same for both.
        Text(
            text = stringResource(
                if (premium) R.string.profile_membership_member_subtitle
                else R.string.profile_membership_non_member_subtitle
            ),
            color = zenoraTextPrimary,
            fontSize = 18.sp,
            fontFamily = zenoraSerif,
            fontWeight = FontWeight.SemiBold,
            modifier = Modifier.padding(top = 5.dp)
        )
        // The expiry date is only shown to members
        val membershipExpiredAt = if (premium) benefits.value?.membershipExpiredAt else null
        // Nothing is drawn when the user isn't premium, or when the benefits or their expiry date
        // are still null.
        if (membershipExpiredAt != null) {
            // The formatted date fills the expiry string resource's format argument, and the line
            // is dimmed to 60% opacity to set it below the subtitle.
            Text(
                text = stringResource(R.string.profile_membership_expiry, formatMembershipExpiry(membershipExpiredAt)),
                color = zenoraTextPrimary.copy(alpha = 0.6f),
                fontSize = 12.sp,
                fontFamily = zenoraSerif,
                modifier = Modifier.padding(top = 8.dp)
            )
        }
        // Each selection stores both the new index and the fact that the user made it, so code
        // reading userChangedPlan can tell a manual choice from one set without a tap.
        MembershipPlanSegment(
            selected = selectedPlan.intValue,
            onSelect = { selectedIndex ->
                selectedPlan.intValue = selectedIndex
                userChangedPlan.value = true
            },
            modifier = Modifier.padding(top = 48.dp)
        )
    }
}
