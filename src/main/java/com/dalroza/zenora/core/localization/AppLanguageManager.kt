/*
 * Reads and applies the user's chosen app language. On Android 13 and later the platform
 * LocaleManager holds the per-app locale, and reads come from it. On older versions the choice
 * lives in shared preferences, and wrapContext applies it by building a context with that locale.
 * setLanguage writes the preference on every version and also sets the platform locales where they
 * are supported. requestLanguageTag narrows the result to one of three supported tags and maps
 * System to the device locale.
 */
package com.dalroza.zenora.core.localization

import android.app.LocaleManager
import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.os.Build
import android.os.LocaleList
import java.util.Locale

class AppLanguageManager(context: Context) {
    private val applicationContext = context.applicationContext
    private val preferences = applicationContext.getSharedPreferences(preferencesName, Context.MODE_PRIVATE)

    fun getCurrentLanguage(): AppLanguage {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            val appLocales = applicationContext.getSystemService(LocaleManager::class.java)!!.applicationLocales
            // An empty list means no per-app locale is set, so the app follows the system.
            if (appLocales.isEmpty) return AppLanguage.System
            // Only the first locale counts. For example, zh-Hant-HK maps to TraditionalChinese,
            // and an unsupported tag such as fr-FR becomes English.
            return languageForTag(appLocales.get(0).toLanguageTag())
        }
        return AppLanguage.fromStorage(preferences.getString(languageKey, null))
    }

    fun setLanguage(language: AppLanguage) {
        // The preference is written even on Android 13 and later, where getCurrentLanguage does
        // not read it.
        preferences.edit().putString(languageKey, language.storageValue).apply()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // System has no tag, so it clears the per-app locale with an empty list.
            applicationContext.getSystemService(LocaleManager::class.java)!!.applicationLocales = language.localeTag
                ?.let(LocaleList::forLanguageTags)
                ?: LocaleList.getEmptyLocaleList()
        }
    }

    fun wrapContext(base: Context): Context {
        // From Android 13 the platform applies the per-app locale itself, so the context is
        // returned unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) return base

        val language = getCurrentLanguage()
        // For System, the device's first locale is read from Resources.getSystem() rather than
        // from the process default, which the next step overwrites.
        val locale = language.localeTag?.let(Locale::forLanguageTag) ?: Resources.getSystem().configuration.locales[0]
        // The process-wide default is changed too, so code that uses Locale.getDefault matches the
        // chosen language.
        Locale.setDefault(locale)
        val configuration = Configuration(base.resources.configuration)
        configuration.setLocale(locale)
        configuration.setLocales(LocaleList(locale))
        return base.createConfigurationContext(configuration)
    }

    /**
     * For System this narrows the device locale to a supported tag; for example, zh_HK gives
     * zh-TW.
     */
    fun requestLanguageTag(systemIdentifier: String = systemLocaleIdentifier()): String =
        getCurrentLanguage().localeTag ?: supportedSystemLanguageTag(systemIdentifier)

    private fun systemLocaleIdentifier(): String =
        Resources.getSystem().configuration.locales[0].toLanguageTag()

    companion object {
        private const val preferencesName = "zenora.localization"
        private const val languageKey = "app_language"

        fun supportedSystemLanguageTag(identifier: String): String {
            // Underscores become hyphens and case is ignored. Traditional prefixes are checked
            // first, so zh_Hant_CN gives zh-TW while ZH-CN gives zh-CN.
            val normalized = identifier.replace('_', '-').lowercase()
            return when {
                normalized.startsWith("zh-hant") || normalized.startsWith("zh-tw") ||
                    normalized.startsWith("zh-hk") || normalized.startsWith("zh-mo") -> "zh-TW"
                normalized.startsWith("zh-hans") || normalized.startsWith("zh-cn") ||
                    normalized.startsWith("zh-sg") -> "zh-CN"
                else -> "en-US"
            }
        }

        // Goes through the same tag filter, so any identifier outside the listed Chinese variants
        // yields English.
        fun languageForTag(identifier: String): AppLanguage = when (supportedSystemLanguageTag(identifier)) {
            "zh-CN" -> AppLanguage.SimplifiedChinese
            "zh-TW" -> AppLanguage.TraditionalChinese
            else -> AppLanguage.English
        }
    }
}
