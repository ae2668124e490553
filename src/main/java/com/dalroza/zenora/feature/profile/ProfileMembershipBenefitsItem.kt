/*
 * Renders the membership benefits card as a lazy-list item, choosing which policy tier to show
 * from the caller's selected-plan state. Both state holders are read during composition, so
 * changing either one recomposes the card.
 */
package com.dalroza.zenora.feature.profile

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.dalroza.zenora.core.benefits.BenefitPolicyList

@Composable
internal fun LazyItemScope.ProfileMembershipBenefitsItem(
    showsSutraBenefits: Boolean,
    selectedPlan: MutableIntState,
    policies: MutableState<BenefitPolicyList?>
) {
    // Plan index 1 is the premium plan
    val policyList = policies.value
    // A null policy list or a missing tier gives an empty list rather than null, and any index
    // other than 1 falls back to the normal tier.
    val visiblePolicies = if (selectedPlan.intValue == 1) policyList?.premium.orEmpty()
    else policyList?.normal.orEmpty()
    MembershipBenefitsCard(
        policies = visiblePolicies,
        showingPremium = selectedPlan.intValue == 1,
        showsSutraBenefits = showsSutraBenefits,
        modifier = Modifier.padding(horizontal = 20.dp)
    )
}
