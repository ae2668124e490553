/*
 * Drives the profile edit page through the app's navigation graph under Robolectric, and checks
 * what each edit leaves at the test backend and in the signed-in session. Every test first calls
 * showEdit. It builds a fresh AppGraph for the given sessions and provides an activity result
 * registry that answers any launch at once with the supplied Uri. It then waits until the page
 * heading is composed. The tests click through the avatar, nickname and personal-info sheets.
 * Saves finish asynchronously, so the backend's user record is polled with awaitMain rather than
 * read right after a click.
 */
package com.dalroza.zenora.feature.profile

import android.net.Uri
import androidx.activity.compose.LocalActivityResultRegistryOwner
import androidx.activity.result.ActivityResultRegistry
import androidx.activity.result.ActivityResultRegistryOwner
import androidx.activity.result.contract.ActivityResultContract
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.core.app.ActivityOptionsCompat
import com.dalroza.zenora.core.auth.AuthSessionManager
import com.dalroza.zenora.core.navigation.AppDestination
import com.dalroza.zenora.testing.AppGraph
import com.dalroza.zenora.testing.TestBackend
import com.dalroza.zenora.testing.awaitMain
import com.dalroza.zenora.testing.backendUser
import com.dalroza.zenora.testing.signedInSessions
import com.dalroza.zenora.testing.waitForText
import java.awt.image.BufferedImage
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import javax.imageio.ImageIO
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

// A phone-sized screen, on which the crop sheet fits whole.
@Config(qualifiers = "w411dp-h891dp")
@RunWith(RobolectricTestRunner::class)
class ProfileEditRoutesTest {
    /**
     * setContent may be called only once per test on this rule, so each test calls showEdit
     * exactly once.
     */
    @get:Rule
    val composeRule = createComposeRule()

    /**
     * Assigned by showEdit; reading navController before that throws, since the property is
     * lateinit.
     */
    private lateinit var graph: AppGraph
    /**
     * A getter rather than a stored value, so it reads the controller of whichever graph is
     * currently assigned.
     */
    private val navController get() = graph.navController

    /**
     * The app's graph opened at the profile edit page. The device's photo picker is the host's
     * part: here it answers with [pickedPhoto].
     */
    private fun showEdit(sessions: AuthSessionManager, pickedPhoto: Uri? = null) {
        // Provided as the composition's registry owner, so a launch from inside the page resolves
        // here instead of starting another activity.
        val picker = object : ActivityResultRegistryOwner {
            override val activityResultRegistry = object : ActivityResultRegistry() {
                // Every launch, whatever its contract or input, is answered synchronously with
                // pickedPhoto; with the default null, the page receives a null result.
                override fun <I, O> onLaunch(requestCode: Int, contract: ActivityResultContract<I, O>, input: I, options: ActivityOptionsCompat?) {
                    dispatchResult(requestCode, pickedPhoto)
                }
            }
        }
        // A new graph on every call, stored in the field so navController reads this graph's
        // controller.
        graph = AppGraph(sessions)
        composeRule.setContent {
            // The provider must wrap graph.Content so that registry lookups inside the page find
            // the picker owner; the graph opens directly at the edit route.
            CompositionLocalProvider(LocalActivityResultRegistryOwner provides picker) { graph.Content(AppDestination.ProfileEdit.route) }
        }
        // Waits for the page heading, so later node lookups don't race the first frame.
        composeRule.waitForText("Edit profile")
    }

    @Test
    fun aChosenPhotoIsCroppedAndUploadedAsTheAvatar() {
        // Avatar flow: a real JPEG is served for the picked Uri and the crop sheet's Use image is
        // pressed. Both the backend record and the session's current user must end up with an
        // avatar.
        val sessions = signedInSessions("avatar@example.com")
        val photo = Uri.parse("content://media/picked/1")
        // ImageIO encodes a blank 64×48 RGB image, so the picked content is a decodable JPEG
        // rather than arbitrary bytes.
        val jpeg = ByteArrayOutputStream().also { ImageIO.write(BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", it) }
        // Robolectric's content resolver returns this stream for the photo Uri, which is the same
        // Uri the registry reports as picked.
        shadowOf(composeRuleContext().contentResolver).registerInputStream(photo, ByteArrayInputStream(jpeg.toByteArray()))
        showEdit(sessions, pickedPhoto = photo)

        composeRule.onNodeWithText("Avatar").performClick()
        composeRule.waitForText("Choose photo")
        composeRule.onNodeWithText("Choose photo").performClick()
        composeRule.waitForText("Use image")
        composeRule.onNodeWithText("Use image").performClick()

        // Two separate polls: the backend record and the session's copy of the user are distinct,
        // and the session's copy may lag behind the backend.
        awaitMain { backendUser("avatar@example.com").avatar != null }
        awaitMain { sessions.currentUser?.avatarUrl != null }
    }

    @Test
    fun anEmptyNicknameIsNotSentAndANewOneIsSaved() {
        val sessions = signedInSessions("nickname@example.com")
        showEdit(sessions)
        // The seeded nickname is shown before any edit; the backend holds the same value, as the
        // assertion after the empty confirm shows.
        composeRule.onNodeWithText("nickname").assertExists()

        composeRule.onNodeWithText("Nickname").performClick()
        composeRule.waitForText("Edit nickname")
        // hasSetTextAction matches editable nodes, and onNode fails if more than one matches, so
        // the sheet must hold exactly one text field.
        composeRule.onNode(hasSetTextAction()).performTextClearance()
        composeRule.onNodeWithText("Confirm").performClick()
        // With an empty field, Confirm leaves the sheet open and nothing reaches the backend,
        // which still holds the old nickname.
        composeRule.onNodeWithText("Edit nickname").assertExists()
        assertEquals("nickname", backendUser("nickname@example.com").nickname)

        // The same, now empty, field takes the new name; Confirm then closes the sheet and the
        // page shows the name.
        composeRule.onNode(hasSetTextAction()).performTextInput("Quiet River")
        composeRule.onNodeWithText("Confirm").performClick()
        composeRule.waitForText("Quiet River")
        awaitMain { backendUser("nickname@example.com").nickname == "Quiet River" }
    }

    @Test
    fun aFailedNicknameSaveShowsWhyAndChangesNothing() {
        // The nickname is typed normally; only the Confirm press happens while requests fail.
        val sessions = signedInSessions("offline@example.com")
        showEdit(sessions)
        composeRule.onNodeWithText("Nickname").performClick()
        composeRule.onNode(hasSetTextAction()).performTextClearance()
        composeRule.onNode(hasSetTextAction()).performTextInput("Far Away")
        // The wait for the error text stays inside the block, so the failure is on screen before
        // the server answers again.
        TestBackend.withServerUnreachable {
            composeRule.onNodeWithText("Confirm").performClick()
            composeRule.waitForText("Network unavailable. Please check your connection.")
        }
        // After the failure, both the page and the backend still hold the old nickname.
        composeRule.onNodeWithText("offline").assertExists()
        assertEquals("offline", backendUser("offline@example.com").nickname)
    }

    @Test
    fun birthDetailsAndTheSearchedBirthplaceAreSaved() {
        val sessions = signedInSessions("birth@example.com")
        showEdit(sessions)
        // Personal info opens its own form; its Save button is awaited as the sign that the form
        // is ready.
        composeRule.onNodeWithText("Personal info").performClick()
        composeRule.waitForText("Save")

        composeRule.onNodeWithText("Gender").performClick()
        composeRule.waitForText("Female")
        composeRule.onNodeWithText("Female").performClick()
        composeRule.onNodeWithText("Confirm").performClick()
        composeRule.waitForText("Female")

        // Birthday and Birth time are confirmed with their default picks; the time picker's
        // default shows as 12:00, and the backend later stores it as hour 12.
        composeRule.onNodeWithText("Birthday").performClick()
        composeRule.waitForText("Confirm")
        composeRule.onNodeWithText("Confirm").performClick()
        composeRule.onNodeWithText("Birth time").performClick()
        composeRule.waitForText("Confirm")
        composeRule.onNodeWithText("Confirm").performClick()
        composeRule.waitForText("12:00")

        // Birthplace search: typing and then the IME action run the search; the result row is
        // picked and confirmed, and the field then shows city · full place.
        composeRule.onNodeWithText("Birthplace").performClick()
        composeRule.onNode(hasSetTextAction()).performTextInput("Paris")
        composeRule.onNode(hasSetTextAction()).performImeAction()
        composeRule.waitForText("Paris, France")
        composeRule.onNodeWithText("Paris, France").performClick()
        composeRule.onNodeWithText("Confirm").performClick()
        composeRule.waitForText("Paris · Paris, France")

        composeRule.onNodeWithText("Save").performClick()
        // Save leaves the form and returns to the edit route; waiting for that route ensures the
        // save completed before the backend is read.
        awaitMain { navController.currentDestination?.route == AppDestination.ProfileEdit.route }
        val user = backendUser("birth@example.com")
        // The backend stores the Female choice as 2.
        assertEquals(2, user.gender)
        assertEquals("Paris · Paris, France", user.birthLocation?.getString("place"))
        assertEquals(12, user.birthTime?.getInt("hour"))
        // Only the presence of a saved year is checked; the default date itself isn't pinned.
        assertNotNull(user.birthday?.getInt("year"))
    }

    /**
     * The application context, whose content resolver has the photo's stream registered on it.
     */
    private fun composeRuleContext() = androidx.test.core.app.ApplicationProvider.getApplicationContext<android.content.Context>()
}
