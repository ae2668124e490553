/*
 * Checks HomeDailyContentAPI.dailyContent against the test backend and against canned JSON,
 * showing that the wallpaper, quote and meditation sections parse independently of each other.
 */
package com.dalroza.zenora.feature.today.data

import com.dalroza.zenora.core.networking.APIError
import com.dalroza.zenora.testing.TestBackend
import com.dalroza.zenora.testing.awaitResult
import com.dalroza.zenora.testing.cannedAPIClient
import com.dalroza.zenora.testing.signedInSessions
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HomeDailyContentAPITest {
    @Test
    fun theDailyContentBringsWallpaperQuoteAndMeditation() {
        val api = HomeDailyContentAPI(signedInSessions("today@example.com").makeAuthenticatedAPIClient())

        val content = awaitResult { api.dailyContent(it) }.getOrThrow()

        // The wallpaper URL points under the backend's media path, and its element is one of five
        // values.
        assertTrue(content.wallpaper!!.imageUrl.startsWith(TestBackend.backend.baseUrl + "/media/"))
        assertTrue(content.wallpaper!!.element in listOf("wood", "fire", "earth", "metal", "water"))
        assertTrue(content.dailyQuote!!.content.isNotBlank())
        assertTrue(content.meditation!!.title.isNotBlank())
    }

    @Test
    fun sectionsParseOnTheirOwn() {
        // Each call answers the home/daily-content request with the given body.
        fun content(result: String) = awaitResult { HomeDailyContentAPI(cannedAPIClient("home/daily-content" to result)).dailyContent(it) }

        // A null element falls back to earth, a null quote stays null, and a meditation sent as a
        // plain string becomes null without failing the other sections.
        val partial = content("""{"wallpaper":{"wallpaperCode":"w1","imageUrl":"https://x.example/a.jpg","element":null},"dailyQuote":null,"meditation":"soon"}""").getOrThrow()
        assertEquals(HomeWallpaper("w1", "https://x.example/a.jpg", "earth"), partial.wallpaper)
        assertNull(partial.dailyQuote)
        assertNull(partial.meditation)
        // A top-level array yields the shared MissingResult error object rather than content.
        assertSame(APIError.MissingResult, content("""[]""").exceptionOrNull())
    }
}
