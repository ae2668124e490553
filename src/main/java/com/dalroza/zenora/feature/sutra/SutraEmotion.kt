package com.dalroza.zenora.feature.sutra

import androidx.annotation.StringRes

/**
 * titleRes and detailRes are Android string resource IDs, not text.
 */
data class SutraEmotion(
    val value: String,
    @param:StringRes val titleRes: Int,
    @param:StringRes val detailRes: Int,
)
