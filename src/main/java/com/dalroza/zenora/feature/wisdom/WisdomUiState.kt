/*
 * Holds optional wisdom screen texts, each null until a value is supplied.
 */
package com.dalroza.zenora.feature.wisdom

data class WisdomUiState(
    val noraBenefitText: String? = null,
    val dailyScriptureTitle: String? = null,
    val dailyScriptureQuote: String? = null,
)
