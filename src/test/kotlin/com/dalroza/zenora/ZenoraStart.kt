package com.dalroza.zenora

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.dalroza.zenora.core.auth.AuthSessionManager
import java.io.File
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import stubs.backend.ZenoraBackend

/**
 * The start (README "Start"), not a test: its name matches none of surefire's default includes, so
 * `mvn test` leaves it out. It starts the backend replacement, points the app at it by the
 * `zenora.apiBaseUrl` setting, runs MainActivity on a phone-sized screen until the first screen
 * settles, prints the texts that screen shows and writes a PNG of it to target/zenora-start.png.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ZenoraStart {
    @Test
    fun start() {
        val backend = ZenoraBackend.start()
        System.setProperty("zenora.apiBaseUrl", backend.baseUrl)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val root = activity.window.decorView

        // Runs frames while the app's network threads work, past the splash (its 5 s delay counts
        // real time), until the session state is known and the texts stay the same for a second.
        var texts = emptyList<String>()
        var unchangedFrames = 0
        val splashEnd = System.currentTimeMillis() + 5_500
        val end = splashEnd + 60_000
        while (unchangedFrames < 60 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
            Thread.sleep(2)
            val shown = composeRoots(root).flatMap { texts(it.semanticsOwner.unmergedRootSemanticsNode) }
            val restoring = AppServices.authSessionManager.state.let {
                it == AuthSessionManager.State.Unknown || it == AuthSessionManager.State.Restoring
            }
            val settled = System.currentTimeMillis() > splashEnd && shown == texts && !restoring && shown.isNotEmpty()
            unchangedFrames = if (settled) unchangedFrames + 1 else 0
            texts = shown
        }
        texts.forEach(::println)

        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File("target/zenora-start.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: target/zenora-start.png (${root.width}x${root.height})")
        backend.stop()
    }

    private fun composeRoots(view: View): List<ViewRootForTest> = when (view) {
        is ViewRootForTest -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { composeRoots(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun texts(node: SemanticsNode): List<String> =
        (node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
            listOfNotNull(node.config.getOrNull(SemanticsProperties.EditableText)?.text))
            .filter { it.isNotBlank() } + node.children.flatMap(::texts)
}
