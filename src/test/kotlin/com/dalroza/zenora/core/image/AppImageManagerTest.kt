/*
 * Tests AppImageManager's memory and disk caches against a local HTTP server that serves one 8x8
 * PNG and counts the downloads. After the first load, repeated loads are served from memory, and
 * from disk once memory is cleared. Only clearing all caches forces a second download.
 */
package com.dalroza.zenora.core.image

import android.content.Context
import android.graphics.Bitmap
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.sun.net.httpserver.HttpServer
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.net.InetSocketAddress
import java.util.concurrent.atomic.AtomicInteger
import javax.imageio.ImageIO
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AppImageManagerTest {
    private val downloads = AtomicInteger()
    /**
     * Port 0 lets the system pick a free port; the URL reads it back from the bound address.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        val png = ByteArrayOutputStream().also { ImageIO.write(BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", it) }
        // Every request that reaches the server bumps the counter, so downloads tells how many
        // loads missed both caches.
        createContext("/icon.png") { exchange ->
            downloads.incrementAndGet()
            exchange.sendResponseHeaders(200, png.size().toLong())
            exchange.responseBody.use { it.write(png.toByteArray()) }
        }
        start()
    }
    private val url = "http://127.0.0.1:${server.address.port}/icon.png"
    private val manager = AppImageManager(ApplicationProvider.getApplicationContext<Context>())

    @After
    fun stopServer() = server.stop(0)

    /**
     * Polls every 10 ms for up to 10 s and idles the main looper each time, so a completion posted
     * to the main thread can run; result!! fails the test if nothing arrives in time.
     */
    private fun load(): Result<Bitmap> {
        var result: Result<Bitmap>? = null
        manager.load(url) { result = it }
        val deadline = System.currentTimeMillis() + 10_000
        while (result == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
        return result!!
    }

    @Test
    fun servesRepeatedLoadsFromMemoryThenDiskUntilTheCachesAreCleared() {
        assertTrue(load().isSuccess)
        assertTrue(load().isSuccess)
        // Two successful loads but one download: the second load came from a cache.
        assertEquals(1, downloads.get())

        manager.clearMemoryCache()
        assertTrue(load().isSuccess)
        // With memory cleared the count stays at 1, so the disk cache served this load, and the
        // disk cache holds bytes.
        assertEquals(1, downloads.get())
        assertTrue(manager.diskCacheSizeInBytes() > 0)

        manager.clearAllCaches()
        // clearAllCaches brings the disk size to 0, so the next load has to download again and the
        // count becomes 2.
        assertEquals(0L, manager.diskCacheSizeInBytes())
        assertTrue(load().isSuccess)
        assertEquals(2, downloads.get())
    }
}
