package com.dalroza.zenora.feature.wisdom

import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import com.dalroza.zenora.feature.sutra.ScriptureAPI
import com.dalroza.zenora.testing.awaitResult
import com.dalroza.zenora.testing.signedInSessions
import com.dalroza.zenora.ui.MainTabSutraPassageClickAction
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class WisdomScreenTest {
    @get:Rule
    val composeRule = createComposeRule()

    private val tapped = mutableListOf<String>()

    @Test
    fun theCardsCallTheirCallbacksAndTheDailySutraCardHandsOnThePassageCode() {
        val api = ScriptureAPI(signedInSessions("wisdom@example.com").makeAuthenticatedAPIClient())
        val daily = awaitResult { api.daily(it) }.getOrThrow()
        composeRule.setContent {
            WisdomScreen(
                state = WisdomUiState(dailyScriptureTitle = daily.scriptureTitle, dailyScriptureQuote = daily.keyQuote ?: daily.shortSummary),
                onMeditationClick = { tapped += "meditation" },
                onBlessingClick = { tapped += "blessing" },
                onDivinationClick = { tapped += "divination" },
                onSutraClick = { tapped += "sutra" },
                onDailySutraClick = MainTabSutraPassageClickAction(daily) { tapped += "passage $it" },
                onNoraClick = { tapped += "nora" },
            )
        }

        listOf("Meditation", "Blessing", "Divination", "Sutras", "Chat").forEach {
            composeRule.onNodeWithText(it).performScrollTo().performClick()
        }
        composeRule.onNodeWithContentDescription("Recommended for you").performScrollTo().performClick()
        assertEquals(listOf("meditation", "blessing", "divination", "sutra", "nora", "passage ${daily.passageCode}"), tapped)
    }

    @Test
    fun reviewModeHidesTheSutraEntriesAndTurnsNoraOff() {
        // What MainTabContent hands over in review mode: no sutra entry, no daily passage, no Nora.
        composeRule.setContent { WisdomScreen(onMeditationClick = { tapped += "meditation" }, showsSutra = false) }

        composeRule.onNodeWithText("Sutras").assertDoesNotExist()
        composeRule.onNodeWithContentDescription("Recommended for you").assertDoesNotExist()
        composeRule.onNodeWithText("Chat").assertIsNotEnabled()
        composeRule.onNodeWithText("Meditation").performClick()
        assertEquals(listOf("meditation"), tapped)
    }
}
