/*
 * Holds the normal and premium policy entries of one policy-list response, each in the server's
 * order.
 */
package com.dalroza.zenora.core.benefits

data class BenefitPolicyList(
    val normal: List<BenefitPolicyItem>,
    val premium: List<BenefitPolicyItem>
)
