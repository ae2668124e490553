/*
 * Drives the sutra screens under Robolectric through a NavHost that registers the home,
 * recall-result, detail and reader routes with their typed arguments. Each test signs in its own
 * address against the test backend. showSutra composes the graph at sutra home and can push one
 * route on top, so a back pop lands on home. The tests then tap through tabs, filters, chapters
 * and passages, and check the visible text along with the current route and its string arguments.
 * The failure test points the zenora.apiBaseUrl system property at an unused port and back again
 * to drive the error and retry paths.
 */
package com.dalroza.zenora.feature.sutra

import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import com.dalroza.zenora.core.navigation.AppDestination
import com.dalroza.zenora.testing.TestBackend
import com.dalroza.zenora.testing.signedInSessions
import com.dalroza.zenora.testing.waitForText
import com.dalroza.zenora.ui.DetailScriptureCodeArgument
import com.dalroza.zenora.ui.EmotionArgument
import com.dalroza.zenora.ui.PassageCodeArgument
import com.dalroza.zenora.ui.ReaderScriptureCodeArgument
import com.dalroza.zenora.ui.SutraDetailContent
import com.dalroza.zenora.ui.SutraHomeContent
import com.dalroza.zenora.ui.SutraReaderContent
import com.dalroza.zenora.ui.SutraRecallResultContent
import com.dalroza.zenora.ui.SutraReaderNavigation
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Robolectric lays the screen out 420dp wide and 2000dp tall for every test in the class.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w420dp-h2000dp")
class SutraScreensTest {
    @get:Rule
    val composeRule = createComposeRule()

    /**
     * Polls for up to ten seconds until no semantics node carries exactly this text; waitUntil
     * fails the test with a timeout otherwise.
     */
    private fun waitForNoText(text: String) =
        composeRule.waitUntil(10_000) { composeRule.onAllNodesWithText(text).fetchSemanticsNodes().isEmpty() }

    /**
     * Compares against the destination's route pattern, such as the detail route with its
     * placeholder, not the filled-in path.
     */
    private fun waitForRoute(nav: NavHostController, route: String) =
        composeRule.waitUntil(10_000) { nav.currentDestination?.route == route }

    /**
     * Each test builds its own ScriptureAPI over the authenticated client of a session signed in
     * as the given address.
     */
    private fun scriptureAPI(email: String) = ScriptureAPI(signedInSessions(email).makeAuthenticatedAPIClient())

    /** The sutra routes as the signed-in graph registers them, opened at [route] over sutra home. */
    private fun showSutra(email: String, route: String? = null) = showSutra(scriptureAPI(email), route)

    /**
     * The compose rule accepts one setContent per test, so all four sutra routes are registered in
     * this single composition and reached by navigating rather than by composing screens one at a
     * time.
     */
    private fun showSutra(api: ScriptureAPI, route: String? = null): NavHostController {
        // Assigned inside the composition, so it must not be read before the content has been
        // composed.
        lateinit var nav: NavHostController
        composeRule.setContent {
            nav = rememberNavController()
            NavHost(nav, startDestination = AppDestination.SutraHome.route) {
                composable(AppDestination.SutraHome.route) { SutraHomeContent(api, nav) }
                composable(AppDestination.SutraRecallResult.route, listOf(navArgument("emotion", EmotionArgument))) {
                    SutraRecallResultContent(api, nav, it)
                }
                composable(AppDestination.SutraDetail.route, listOf(navArgument("scriptureCode", DetailScriptureCodeArgument))) {
                    SutraDetailContent(api, nav, it)
                }
                composable(
                    AppDestination.SutraReader.route,
                    listOf(navArgument("passageCode", PassageCodeArgument), navArgument("scriptureCode", ReaderScriptureCodeArgument)),
                ) { SutraReaderContent(api, nav, it) }
            }
        }
        // runOnIdle waits for the first composition, so nav is set and the graph attached before
        // navigate runs; the pushed route then sits above home on the back stack.
        route?.let { composeRule.runOnIdle { nav.navigate(it) } }
        return nav
    }

    /**
     * Null when there is no back-stack entry, no arguments bundle, or no string under that name;
     * the recall test relies on this for an absent scripture code.
     */
    private fun argument(nav: NavHostController, name: String) = nav.currentBackStackEntry?.arguments?.getString(name)

    @Test
    fun theHomeShowsTheIntroAndTheFilteredLibraryAndOpensAScripture() {
        // Opened on home with no extra route, so the first wait is for the home's own content
        // before anything is tapped.
        val nav = showSutra("sutra.home@example.com")
        composeRule.waitForText("Stress")
        // The loading overlay takes taps until the home's requests are done.
        waitForNoText("Loading…")

        // The Intro tab shows the introduction, the Heart Sutra's full combined title string, and
        // a line that contains Daily inspiration, which is matched by substring.
        composeRule.onNodeWithText("Intro").performClick()
        composeRule.waitForText("Why read the sutras?")
        composeRule.onNodeWithText("Words that calm the mind").assertExists()
        composeRule.onNodeWithText("The Heart Sutra · 般若波羅蜜多心經").assertExists()
        composeRule.onNodeWithText("Daily inspiration", substring = true).assertExists()

        composeRule.onNodeWithText("Library").performClick()
        composeRule.waitForText("The Diamond Sutra")
        // The Beginner difficulty filter removes the Diamond and Heart Sutras and keeps the
        // Dhammapada; waiting for the first to vanish gives the filter time to apply before the
        // second is checked.
        composeRule.onNodeWithText("Beginner").performClick()
        waitForNoText("The Diamond Sutra")
        composeRule.onNodeWithText("The Heart Sutra").assertDoesNotExist()
        composeRule.onNodeWithText("The Dhammapada").performClick()

        // Tapping a library entry navigates to the detail route with the scripture's code as its
        // argument.
        waitForRoute(nav, AppDestination.SutraDetail.route)
        assertEquals("dhammapada", argument(nav, "scriptureCode"))
    }

    @Test
    fun anEmotionRecallsPassagesThatOpenInTheReader() {
        val nav = showSutra("sutra.recall@example.com")
        composeRule.waitForText("Anger")
        waitForNoText("Loading…")
        // Nothing chosen yet: the button does nothing.
        composeRule.onNodeWithText("Find passages").assertIsNotEnabled()

        // Choosing the Anger chip enables the button, and the recall route receives the emotion in
        // lower case as its argument.
        composeRule.onNodeWithText("Anger").performClick()
        composeRule.onNodeWithText("Find passages").performClick()
        waitForRoute(nav, AppDestination.SutraRecallResult.route)
        assertEquals("anger", argument(nav, "emotion"))
        // The result screen lists the matching quote together with its description line.
        composeRule.waitForText("Hatred never ceases by hatred; by non-hatred alone it ceases. This is an eternal law.")
        composeRule.onNodeWithText("Heat that wants to strike back").assertExists()

        // Opening a recalled passage passes only the passage code, so the reader's scripture code
        // stays absent.
        composeRule.onNodeWithText("The Dhammapada").performClick()
        waitForRoute(nav, AppDestination.SutraReader.route)
        assertEquals("dhp-1-5", argument(nav, "passageCode"))
        assertNull(argument(nav, "scriptureCode"))
    }

    @Test
    fun aScriptureListsThePassagesOfTheChosenChapter() {
        // Opened straight on the detail route built by AppDestination.SutraDetail.route, so the
        // first chapter's numbered passages, the category line and the reading time show without
        // going through home.
        val nav = showSutra("sutra.detail@example.com", AppDestination.SutraDetail.route("dhammapada"))
        composeRule.waitForText("1. Mind goes before all things; mind is their chief, they are made of mind.")
        composeRule.onNodeWithText("The Dhammapada").assertExists()
        composeRule.onNodeWithText("Mindfulness, Compassion").assertExists()
        composeRule.onNodeWithText("20 min").assertExists()
        // Tapping chapter 1's second passage leaves the screen on the detail route, since the
        // chapter tab is tapped next on the same screen.
        composeRule.onNodeWithText("2. Hatred never ceases", substring = true).performClick()

        // Switching to Chapter 2 replaces the passage list, so chapter 1's first passage is gone.
        composeRule.onNodeWithText("Chapter 2").performClick()
        composeRule.waitForText("1. It is good to tame the mind, hard to hold and flighty; a tamed mind brings happiness.")
        composeRule.onNodeWithText("1. Mind goes before all things", substring = true).assertDoesNotExist()
        // Start reading then opens the reader at dhp-3-35, the code the test expects for chapter
        // 2, and keeps the scripture code.
        composeRule.onNodeWithText("Start reading").performClick()

        waitForRoute(nav, AppDestination.SutraReader.route)
        assertEquals("dhp-3-35", argument(nav, "passageCode"))
        assertEquals("dhammapada", argument(nav, "scriptureCode"))
    }

    @Test
    fun aPassageReadsInEitherTextWithItsStudyAndMovesToItsNeighbours() {
        // Opened on the first passage of chapter 1, whose header reads Passage 1 of 2 and whose
        // text first shows in its original form.
        val nav = showSutra("sutra.reader@example.com", AppDestination.SutraReader.route("dhp-1-1", "dhammapada"))
        composeRule.waitForText("Passage 1 of 2")
        composeRule.onNodeWithText("Manopubbaṅgamā dhammā", substring = true).assertExists()

        // Tapping Original, then Translation, then Done swaps the passage to its translation and
        // removes the original text.
        composeRule.onNodeWithText("Original").performClick()
        composeRule.onNodeWithText("Translation").performClick()
        composeRule.onNodeWithText("Done").performClick()
        composeRule.waitForText("Mind goes before all things; mind is their chief, they are made of mind.")
        composeRule.onNodeWithText("Manopubbaṅgamā dhammā", substring = true).assertDoesNotExist()

        // Opening Classical notes and Modern explanation reveals a Reflection section; Show less
        // hides it again while Key point and Deep study remain.
        composeRule.onNodeWithText("Classical notes").performClick()
        composeRule.onNodeWithText("Modern explanation").performClick()
        composeRule.onNodeWithText("Reflection").assertExists()
        composeRule.onNodeWithText("Show less").performClick()
        composeRule.onNodeWithText("Reflection").assertDoesNotExist()
        composeRule.onNodeWithText("Key point").assertExists()
        composeRule.onNodeWithText("Deep study").assertExists()
        // Previous is disabled on the first passage of the first chapter.
        composeRule.onNodeWithText("Previous").assertIsNotEnabled()

        // The navigator opens on the passage's chapter; another chapter's passage replaces this reader.
        composeRule.onNodeWithText("Passage 1 of 2").performClick()
        composeRule.waitForText("Chapter 2")
        composeRule.onNodeWithText("Chapter 2").performClick()
        composeRule.waitForText("It is good to tame the mind, hard to hold and flighty; a tamed mind brings happiness.")
        composeRule.onNodeWithText("It is good to tame the mind", substring = true).performClick()
        // Picking chapter 2's passage changes the passage code argument to dhp-3-35, and that
        // chapter holds a single passage.
        composeRule.waitUntil(10_000) { argument(nav, "passageCode") == "dhp-3-35" }
        composeRule.waitForText("Passage 1 of 1")

        // From chapter 2's first passage, Previous moves back to dhp-1-5 in the preceding chapter
        // and keeps the scripture code.
        composeRule.onNodeWithText("Previous").performClick()
        composeRule.waitUntil(10_000) { argument(nav, "passageCode") == "dhp-1-5" }
        assertEquals("dhammapada", argument(nav, "scriptureCode"))
        // A single pop returns to home, so the moves between passages replaced the reader entry
        // rather than stacking new ones.
        composeRule.runOnIdle { nav.popBackStack() }
        assertEquals(AppDestination.SutraHome.route, nav.currentDestination?.route)
    }

    @Test
    fun filtersCombineAndAllClearsOne() {
        // Starts on home and switches to the Library tab once loading is done.
        showSutra("sutra.filters@example.com")
        composeRule.waitForText("Library")
        waitForNoText("Loading…")
        composeRule.onNodeWithText("Library").performClick()
        composeRule.waitForText("The Diamond Sutra")

        // The Compassion category hides the Heart Sutra and keeps the Dhammapada; adding the
        // Advanced difficulty leaves no match, which shows the empty-list text.
        composeRule.onNodeWithText("Compassion").performClick()
        waitForNoText("The Heart Sutra")
        composeRule.onNodeWithText("The Dhammapada").assertExists()
        composeRule.onNodeWithText("Advanced").performClick()
        composeRule.waitForText("Nothing here yet.")
        // The second "All" is the difficulty row's: the category filter stays.
        composeRule.onAllNodesWithText("All")[1].performClick()
        // With the difficulty cleared, Compassion alone again shows the Dhammapada and still
        // excludes the Diamond Sutra.
        composeRule.waitForText("The Dhammapada")
        composeRule.onNodeWithText("The Diamond Sutra").assertDoesNotExist()
    }

    @Test
    fun anEmotionOutsideTheSixIsRefusedByTheRouteAndRecallsNothing() {
        // The route builder throws for joy, so the raw path string is used to reach the screen
        // with an argument the builder refuses.
        assertThrows(IllegalArgumentException::class.java) { AppDestination.SutraRecallResult.route("joy") }
        val nav = showSutra("sutra.unknown@example.com", "sutra/recall/joy")
        // The recall screen still renders its heading above the empty-list text.
        composeRule.waitForText("Nothing here yet.")
        composeRule.onNodeWithText("Passages for you").assertExists()

        // Quote text is no passage code, so it opens no reader.
        composeRule.runOnIdle { SutraReaderNavigation(nav)("Form is emptiness, emptiness is form.") }
        // The destination is still the recall route.
        assertEquals(AppDestination.SutraRecallResult.route, nav.currentDestination?.route)
    }

    @Test
    fun failedLoadsOfferARetryThatLoadsAgain() {
        // The API is created before the property changes, so the test relies on the base address
        // being read when each request is made rather than when the client is built.
        val api = scriptureAPI("sutra.retry@example.com")
        // Kept so that the backend address can be restored after each failure phase.
        val baseUrl = TestBackend.backend.baseUrl
        // Nothing listens on port 1, so every request fails until the setting points back.
        System.setProperty("zenora.apiBaseUrl", "http://127.0.0.1:1")
        showSutra(api)
        // Every home request fails, so the error text shows and the Library tab lists no
        // scriptures.
        composeRule.waitForText("Couldn't load. Please try again.")
        composeRule.onNodeWithText("Library").performClick()
        composeRule.onNodeWithText("The Heart Sutra").assertDoesNotExist()
        System.setProperty("zenora.apiBaseUrl", baseUrl)
        // With the address restored, Retry loads the home again and the library fills.
        composeRule.onNodeWithText("Retry").performClick()
        composeRule.waitForText("The Heart Sutra")

        // In a scripture, a failed chapter retries only that chapter.
        composeRule.onNodeWithText("The Dhammapada").performClick()
        // The first chapter loads while the backend is reachable; only the chapter 2 request then
        // fails.
        composeRule.waitForText("1. Mind goes before all things; mind is their chief, they are made of mind.")
        System.setProperty("zenora.apiBaseUrl", "http://127.0.0.1:1")
        composeRule.onNodeWithText("Chapter 2").performClick()
        composeRule.waitForText("Couldn't load. Please try again.")
        System.setProperty("zenora.apiBaseUrl", baseUrl)
        composeRule.onNodeWithText("Retry").performClick()
        composeRule.waitForText("1. It is good to tame the mind, hard to hold and flighty; a tamed mind brings happiness.")
        // After the chapter retry the scripture's header is still present, so the failure did not
        // replace the whole detail screen.
        composeRule.onNodeWithText("Mindfulness, Compassion").assertExists()
    }
}
