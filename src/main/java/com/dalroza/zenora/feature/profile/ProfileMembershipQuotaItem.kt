/*
 * Shows the membership quota card as a padded lazy-list item driven by a shared benefits state.
 */
package com.dalroza.zenora.feature.profile

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.dalroza.zenora.core.benefits.MyBenefits

@Composable
fun LazyItemScope.ProfileMembershipQuotaItem(
    benefitsState: MutableState<MyBenefits>,
) {
    // Reading value during composition makes this item recompose whenever the state's benefits
    // change.
    val benefits = benefitsState.value
    MembershipQuotaCard(
        benefits = benefits,
        modifier = Modifier.padding(start = 20.dp, top = 13.dp, end = 20.dp),
    )
}
