/*
 * Tests the full-screen wallpaper preview. openPreview composes a two-route NavHost and pushes the
 * preview above an empty main route, handing it the image URL through a remembered state. One test
 * loads the real daily wallpaper and saves it, then checks Robolectric's media store for the
 * written image. It then shares the image and unwraps the chooser intent to reach the
 * file-provider URI. The other test points at a missing image and checks that only Retry is
 * usable. Saved and shared images are both verified by decoding them back into bitmaps.
 */
package com.dalroza.zenora.feature.today

import android.app.Application
import android.content.ContentUris
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.provider.MediaStore
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.test.core.app.ApplicationProvider
import com.dalroza.zenora.core.navigation.AppDestination
import com.dalroza.zenora.feature.today.data.HomeDailyContentAPI
import com.dalroza.zenora.testing.TestBackend
import com.dalroza.zenora.testing.awaitMain
import com.dalroza.zenora.testing.awaitResult
import com.dalroza.zenora.testing.signedInSessions
import com.dalroza.zenora.testing.waitForText
import com.dalroza.zenora.ui.WallpaperPreviewContent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TodayWallpaperPreviewTest {
    @get:Rule
    val composeRule = createComposeRule()

    private val application = ApplicationProvider.getApplicationContext<Application>()

    /** Opens the preview route from the main route, as the Today tab's wallpaper tap does. */
    private fun openPreview(imageUrl: String): NavHostController {
        lateinit var navController: NavHostController
        composeRule.setContent {
            navController = rememberNavController()
            // Remembered so the same state object survives recomposition; the preview reads its
            // URL from it.
            val urlState = remember { mutableStateOf<String?>(imageUrl) }
            NavHost(navController, startDestination = AppDestination.Main.route) {
                composable(AppDestination.Main.route) {}
                composable(AppDestination.TodayWallpaperPreview.route) { WallpaperPreviewContent(urlState, navController) }
            }
        }
        // Navigating after idle leaves main below the preview, which Cancel later returns to.
        composeRule.runOnIdle { navController.navigate(AppDestination.TodayWallpaperPreview.route) }
        return navController
    }

    /**
     * Opens the content URI through the app's resolver and decodes it; use closes the stream, a
     * null stream fails at the !!, and a null bitmap means the bytes were not an image.
     */
    private fun decode(uri: Uri) = application.contentResolver.openInputStream(uri)!!.use(BitmapFactory::decodeStream)

    @Test
    fun savingWritesTheWallpaperToPicturesAndSharingOffersItThroughTheFileProvider() {
        val api = HomeDailyContentAPI(signedInSessions("wallpaper@example.com").makeAuthenticatedAPIClient())
        val wallpaper = awaitResult { api.dailyContent(it) }.getOrThrow().wallpaper!!
        val navController = openPreview(wallpaper.imageUrl)

        // Save stays off until the picture has loaded.
        composeRule.waitUntil(10_000) { runCatching { composeRule.onNodeWithText("Save").assertIsEnabled() }.isSuccess }
        composeRule.onNodeWithText("Save").performClick()
        composeRule.waitForText("Saved to your photos")

        // Robolectric's media store holds one finished JPEG in Pictures/Zenora.
        val images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        val columns = arrayOf(MediaStore.Images.Media._ID, MediaStore.Images.Media.RELATIVE_PATH, MediaStore.Images.Media.MIME_TYPE, MediaStore.Images.Media.IS_PENDING)
        // The query returns every image row in the store, and exactly one must exist.
        val saved = application.contentResolver.query(images, columns, null, null, null)!!.use { row ->
            assertEquals(1, row.count)
            row.moveToFirst()
            // Columns 1 to 3 are read as strings in the order of the columns array, and the id in
            // column 0 is appended to the collection URI to address the saved image.
            assertEquals(listOf("Pictures/Zenora", "image/jpeg", "0"), (1..3).map(row::getString))
            ContentUris.withAppendedId(images, row.getLong(0))
        }
        assertNotNull(decode(saved))

        composeRule.onNodeWithText("Share").performClick()
        // The share starts its activity asynchronously, so the test waits until Robolectric has
        // recorded one before taking it.
        awaitMain { shadowOf(application).peekNextStartedActivity() != null }
        val chooser = shadowOf(application).nextStartedActivity
        // The started intent is a chooser wrapping an ACTION_SEND whose stream extra is a URI
        // under the app's file-provider authority, and that URI must decode as an image too.
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        val shared = send.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
        assertEquals("com.dalroza.zenora.fileprovider", shared.authority)
        assertNotNull(decode(shared))

        // Cancel leaves the preview and returns to the main route.
        composeRule.onNodeWithContentDescription("Cancel").performClick()
        composeRule.runOnIdle { assertEquals(AppDestination.Main.route, navController.currentDestination?.route) }
    }

    @Test
    fun aWallpaperThatFailsToLoadOffersRetryAndNothingToSave() {
        // The backend has no media at this path, so the image load fails.
        openPreview(TestBackend.backend.baseUrl + "/media/missing")

        composeRule.waitForText("Couldn't load the wallpaper.")
        composeRule.onNodeWithText("Save").assertIsNotEnabled()
        composeRule.onNodeWithText("Share").assertIsNotEnabled()
        composeRule.onNodeWithText("Retry").assertIsEnabled()
    }
}
