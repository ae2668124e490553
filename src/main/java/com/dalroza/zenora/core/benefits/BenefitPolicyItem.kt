/*
 * Holds one parsed policy entry; a null count, cycle or daily limit means none was sent.
 */
package com.dalroza.zenora.core.benefits

data class BenefitPolicyItem(
    val benefitKey: String,
    val semantics: String,
    val count: Int?,
    val cycle: String?,
    val dailyLimit: Int?
)
