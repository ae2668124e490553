/*
 * Checks how system locale tags map to the three supported request languages, and that a language
 * the user picks overrides the system tag until System is picked again.
 */
package com.dalroza.zenora.core.localization

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppLanguageManagerTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()

    @Test
    fun systemTagsMapToTheThreeSupportedLanguagesWithEnglishAsFallback() {
        // Underscore and hyphen forms both work: Hant or HK/MO become zh-TW, Hans or CN/SG become
        // zh-CN, and a bare zh or any other language falls back to en-US.
        val tags = listOf("zh_Hant_HK", "zh-MO", "zh-Hans-CN", "zh-SG", "zh", "fr-FR")
        assertEquals(
            listOf("zh-TW", "zh-TW", "zh-CN", "zh-CN", "en-US", "en-US"),
            tags.map(AppLanguageManager::supportedSystemLanguageTag),
        )
    }

    @Test
    fun aChosenLanguageWinsOverTheSystemLocaleUntilSystemIsChosenAgain() {
        // Each step builds a new manager, so the choice has to be persisted rather than held in
        // memory.
        AppLanguageManager(context).setLanguage(AppLanguage.SimplifiedChinese)
        assertEquals(AppLanguage.SimplifiedChinese, AppLanguageManager(context).getCurrentLanguage())
        assertEquals("zh-CN", AppLanguageManager(context).requestLanguageTag("zh-TW"))

        AppLanguageManager(context).setLanguage(AppLanguage.System)
        assertEquals("zh-TW", AppLanguageManager(context).requestLanguageTag("zh-TW"))
    }
}
