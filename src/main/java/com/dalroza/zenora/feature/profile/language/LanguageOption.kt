package com.dalroza.zenora.feature.profile.language

import com.dalroza.zenora.core.localization.AppLanguage

/**
 * Pairs an AppLanguage with its title.
 */
internal data class LanguageOption(
    val language: AppLanguage,
    val title: Int,
)
