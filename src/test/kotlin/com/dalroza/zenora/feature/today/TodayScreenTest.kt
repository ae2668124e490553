/*
 * Checks the Today tab inside the full AppGraph. The daily content is first fetched directly, so
 * the texts the tab should show are known in advance. The tab is then loaded through
 * dataState.refreshToday, and each card tap records a key in graph.opened. A second test swaps the
 * zenora.apiBaseUrl property to an unused port to drive a failed first load, a retry, and a failed
 * pull-to-refresh.
 */
package com.dalroza.zenora.feature.today

import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeDown
import com.dalroza.zenora.feature.today.data.HomeDailyContentAPI
import com.dalroza.zenora.testing.AppGraph
import com.dalroza.zenora.testing.awaitMain
import com.dalroza.zenora.testing.awaitResult
import com.dalroza.zenora.testing.onShownTab
import com.dalroza.zenora.testing.signedInSessions
import com.dalroza.zenora.testing.waitForText
import java.time.LocalTime
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TodayScreenTest {
    @get:Rule
    val composeRule = createComposeRule()

    @Test
    fun theTodayTabShowsTheDailyContentAndOpensItsCards() {
        val sessions = signedInSessions("today.tab@example.com")
        val daily = awaitResult { HomeDailyContentAPI(sessions.makeAuthenticatedAPIClient()).dailyContent(it) }.getOrThrow()
        val graph = AppGraph(sessions)
        composeRule.setContent { graph.Content() }
        // Loading is started here through refreshToday, on the main thread after the first
        // composition.
        composeRule.runOnIdle { graph.dataState.refreshToday() }

        // Each later match is combined with onShownTab, which limits it to the tab currently on
        // show.
        composeRule.waitForText(daily.dailyQuote!!.content)
        // The expected greeting comes from greetingPeriodForHour for the current hour; the local
        // part of the signed-in address is also expected on the tab.
        val greeting = when (greetingPeriodForHour(LocalTime.now().hour)) {
            GreetingPeriod.Morning -> "Good morning"
            GreetingPeriod.Afternoon -> "Good afternoon"
            GreetingPeriod.Evening -> "Good evening"
        }
        listOf(greeting, "today.tab", daily.meditation!!.title, daily.meditation!!.summary, daily.dailyQuote!!.source)
            .forEach { composeRule.onNode(hasText(it) and onShownTab).assertExists() }

        composeRule.onNodeWithContentDescription("Today's wallpaper").performClick()
        // Scrolls each card into view and taps the meditation title, the quote, Blessing and
        // Divination in turn; by the order of graph.opened, the quote card records energy.
        listOf(daily.meditation!!.title, daily.dailyQuote!!.content, "Blessing", "Divination").forEach {
            composeRule.onNode(hasText(it) and onShownTab).performScrollTo().performClick()
        }
        // The wallpaper card shows the thumbnail and hands on the full picture.
        assertEquals(listOf("wallpaper ${daily.wallpaper!!.imageUrl}", "meditation", "energy", "blessing", "divination"), graph.opened)
    }

    @Test
    fun aFailedLoadOffersRetryAndAFailedPullKeepsWhatWasShown() {
        val graph = AppGraph(signedInSessions("today.retry@example.com"))
        val dataState = graph.dataState
        composeRule.setContent { graph.Content() }
        // Saved so that the finally block can restore the backend address even when an assertion
        // fails.
        val backendUrl = System.getProperty("zenora.apiBaseUrl")
        // Nothing listens on port 1, so each load fails until the setting points back at the backend.
        System.setProperty("zenora.apiBaseUrl", "http://127.0.0.1:1")
        try {
            composeRule.runOnIdle { dataState.refreshToday() }
            composeRule.waitForText("Couldn't load. Please try again.")

            System.setProperty("zenora.apiBaseUrl", backendUrl)
            composeRule.onNodeWithText("Retry").performClick()
            // Waits on the main thread until the retried load has stored content, then reads its
            // quote.
            awaitMain { dataState.todayContent != null }
            val quote = dataState.todayContent!!.dailyQuote!!.content
            composeRule.waitForText(quote)
            composeRule.onNodeWithText("Couldn't load. Please try again.").assertDoesNotExist()

            System.setProperty("zenora.apiBaseUrl", "http://127.0.0.1:1")
            // A downward swipe on the shown tab's scrollable starts a reload, which fails; the
            // error shows while the earlier quote stays on screen.
            composeRule.onNode(hasScrollAction() and onShownTab).performTouchInput { swipeDown() }
            composeRule.waitForText("Couldn't load. Please try again.")
            composeRule.onNodeWithText(quote).assertExists()
        } finally {
            System.setProperty("zenora.apiBaseUrl", backendUrl)
        }
    }
}
