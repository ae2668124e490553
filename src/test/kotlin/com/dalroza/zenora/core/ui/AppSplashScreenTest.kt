package com.dalroza.zenora.core.ui

import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppSplashScreenTest {
    @get:Rule
    val composeRule = createComposeRule()

    // The splash reads its texts, images and sound through R.java's ids, so it shows only when
    // the linked resource table answers those ids.
    @Test
    fun showsBrandAndSubtitleThenFinishesAfterFiveSeconds() {
        var finished = false
        composeRule.mainClock.autoAdvance = false
        composeRule.setContent { AppSplashScreen(onFinished = { finished = true }) }
        composeRule.mainClock.advanceTimeBy(4_000)

        composeRule.onNodeWithText("Zenora").assertExists()
        // The trailing period of the subtitle is trimmed.
        composeRule.onNodeWithText("A quiet moment of meditation, wisdom and blessing every day").assertExists()
        assertFalse(finished)

        composeRule.mainClock.advanceTimeBy(1_100)
        assertTrue(finished)
    }
}
