package com.dalroza.zenora.feature.profile.language

import com.dalroza.zenora.core.localization.AppLanguage

/**
 * Pairs an AppLanguage with its title; private, so visible only within this file.
 */
private data class LanguageOption(
    val language: AppLanguage,
    val title: Int,
)
