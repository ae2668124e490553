package com.dalroza.zenora.core.ui

import android.content.ComponentName
import android.content.Context
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.rules.TestRule
import org.junit.runner.RunWith
import org.junit.runners.model.Statement
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
// ZenoraApplication is still on build-excludes.txt.
@Config(application = android.app.Application::class)
class AppSplashScreenTest {
    private val composeRule = createComposeRule()

    // Robolectric takes the activities from the manifest inside resources.ap_, which lacks the
    // ComponentActivity that the compose rule starts, so it is registered before that rule runs.
    private val componentActivity = TestRule { base, _ ->
        object : Statement() {
            override fun evaluate() {
                val context = ApplicationProvider.getApplicationContext<Context>()
                shadowOf(context.packageManager)
                    .addActivityIfNotPresent(ComponentName(context, ComponentActivity::class.java))
                base.evaluate()
            }
        }
    }

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(componentActivity).around(composeRule)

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
