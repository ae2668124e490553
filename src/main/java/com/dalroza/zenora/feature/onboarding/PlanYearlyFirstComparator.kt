/*
 * Ranks StripeProduct plans for sorting, case-insensitively.
 */
package com.dalroza.zenora.feature.onboarding

import com.dalroza.zenora.core.payment.StripeProduct

// Orders yearly plans before all others.
internal class PlanYearlyFirstComparator : Comparator<StripeProduct> {
    /**
     * Ranks are compared in reverse. A yearly o against a non-yearly o1 gives compareValues(0, 1),
     * which is negative, so o sorts first.
     */
    override fun compare(o: StripeProduct, o1: StripeProduct): Int {
        return compareValues(
            if (o1.plan.equals(other = "YEARLY", ignoreCase = true)) 1 else 0,
            if (o.plan.equals(other = "YEARLY", ignoreCase = true)) 1 else 0
        )
    }
}
