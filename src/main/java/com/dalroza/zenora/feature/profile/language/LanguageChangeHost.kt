package com.dalroza.zenora.feature.profile.language

/**
 * The host activity's part in a language change (MainActivity's prepareForLanguageChange and
 * recreateForLanguageChange), as the language screen calls it.
 */
interface LanguageChangeHost {
    fun prepareForLanguageChange()

    fun recreateForLanguageChange()
}
