/*
 * Fetches subtitle text from a URL, rejects bodies over 512 KiB, and caches the UTF-8 text in
 * memory per URL so later calls skip the network.
 */
package com.dalroza.zenora.core.media

import java.io.ByteArrayOutputStream
import java.net.URL
import java.util.concurrent.ConcurrentHashMap

object SubtitleAssetLoader {
    private const val maxBytes = 512 * 1024
    private val memoryCache = ConcurrentHashMap<String, String>()

    fun load(url: String): String {
        memoryCache[url]?.let { return it }
        val connection = URL(url).openConnection().apply {
            connectTimeout = 10_000
            readTimeout = 15_000
            useCaches = true
        }
        val text = connection.inputStream.buffered().use { input ->
            val output = ByteArrayOutputStream()
            val chunk = ByteArray(8 * 1024)
            var total = 0
            while (true) {
                // Each read asks for at most maxBytes + 1 - total bytes, so an oversized body
                // overshoots by one byte at most, which is enough to fail the check below.
                val read = input.read(chunk, 0, minOf(chunk.size, maxBytes + 1 - total))
                if (read < 0) break
                if (read == 0) continue
                total += read
                require(total <= maxBytes) { "Subtitle asset is too large" }
                output.write(chunk, 0, read)
            }
            output.toString(Charsets.UTF_8.name())
        }
        // When two calls fetch the same URL at once, the first stored text is kept, but each call
        // returns its own copy.
        memoryCache.putIfAbsent(url, text)
        return text
    }
}
