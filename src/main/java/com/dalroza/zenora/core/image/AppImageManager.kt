package com.dalroza.zenora.core.image

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.LruCache
import com.dalroza.zenora.core.networking.APICancellable
import com.dalroza.zenora.core.networking.APIError
import com.dalroza.zenora.core.networking.AndroidMainExecutor
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.security.MessageDigest
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Loads remote images off the main thread and delivers them on it. Decoded bitmaps are kept in a
 * memory cache, keyed by url and target size; downloaded bytes are kept in a disk cache in the
 * app's cache directory, so a later load, even after a restart, needs no network.
 */
class AppImageManager(context: Context) {
    private val diskDirectory = File(context.applicationContext.cacheDir, "images")
    private val executor = Executors.newFixedThreadPool(4)
    private val memoryCache = object : LruCache<String, Bitmap>(memoryCacheBytes) {
        override fun sizeOf(key: String, value: Bitmap): Int = value.byteCount
    }

    /**
     * The bitmap is decoded at the smallest power-of-two reduction that still covers the target
     * size; without a target it is decoded whole. After cancel, completion is never called.
     */
    fun load(
        url: String,
        targetWidthPx: Int? = null,
        targetHeightPx: Int? = null,
        completion: (Result<Bitmap>) -> Unit,
    ): APICancellable {
        val key = "$url#${targetWidthPx ?: 0}x${targetHeightPx ?: 0}"
        memoryCache.get(key)?.let { cached ->
            AndroidMainExecutor.execute { completion(Result.success(cached)) }
            return APICancellable {}
        }
        val cancelled = AtomicBoolean(false)
        val future = executor.submit {
            val result = runCatching {
                val data = readDiskCache(url) ?: download(url).also { writeDiskCache(url, it) }
                decode(data, targetWidthPx, targetHeightPx).also { memoryCache.put(key, it) }
            }
            if (!cancelled.get()) AndroidMainExecutor.execute { if (!cancelled.get()) completion(result) }
        }
        return APICancellable {
            cancelled.set(true)
            future.cancel(true)
        }
    }

    fun clearMemoryCache() {
        memoryCache.evictAll()
    }

    /** Deletes the least recently used files until the disk cache fits its limit. */
    fun trimDiskCache() = synchronized(diskDirectory) {
        var size = diskCacheSizeInBytes()
        diskFiles().sortedBy { it.lastModified() }.forEach { file ->
            if (size <= diskCacheBytes) return@synchronized
            size -= file.length()
            file.delete()
        }
    }

    fun clearDiskCache() = synchronized(diskDirectory) {
        diskFiles().forEach { it.delete() }
    }

    fun clearAllCaches() {
        clearMemoryCache()
        clearDiskCache()
    }

    fun diskCacheSizeInBytes(): Long = diskFiles().sumOf { it.length() }

    private fun diskFiles(): List<File> = diskDirectory.listFiles()?.filter { it.isFile }.orEmpty()

    private fun diskFile(url: String): File {
        val digest = MessageDigest.getInstance("SHA-256").digest(url.toByteArray(Charsets.UTF_8))
        return File(diskDirectory, digest.joinToString("") { "%02x".format(it) })
    }

    private fun readDiskCache(url: String): ByteArray? = synchronized(diskDirectory) {
        val file = diskFile(url).takeIf { it.isFile } ?: return null
        // Reading marks the file as recently used for trimDiskCache.
        file.setLastModified(System.currentTimeMillis())
        file.readBytes()
    }

    private fun writeDiskCache(url: String, data: ByteArray) = synchronized(diskDirectory) {
        diskDirectory.mkdirs()
        diskFile(url).writeBytes(data)
    }

    private fun download(url: String): ByteArray {
        val connection = URL(url).openConnection() as HttpURLConnection
        try {
            connection.connectTimeout = 30_000
            connection.readTimeout = 30_000
            val status = connection.responseCode
            if (status !in 200..299) throw APIError.InvalidHTTPStatus(status)
            return connection.inputStream.use { it.readBytes() }
        } finally {
            connection.disconnect()
        }
    }

    private fun decode(data: ByteArray, targetWidthPx: Int?, targetHeightPx: Int?): Bitmap {
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeByteArray(data, 0, data.size, bounds)
        val targetWidth = targetWidthPx ?: 0
        val targetHeight = targetHeightPx ?: 0
        var sampleSize = 1
        if (targetWidth > 0 || targetHeight > 0) {
            while (bounds.outWidth / (sampleSize * 2) >= targetWidth && bounds.outHeight / (sampleSize * 2) >= targetHeight) {
                sampleSize *= 2
            }
        }
        val options = BitmapFactory.Options().apply { inSampleSize = sampleSize }
        return BitmapFactory.decodeByteArray(data, 0, data.size, options)
            ?: throw APIError.ResponseDecodingFailed(IllegalArgumentException("Not an image"))
    }

    private companion object {
        val memoryCacheBytes = (Runtime.getRuntime().maxMemory() / 8).coerceAtMost(Int.MAX_VALUE.toLong()).toInt()
        const val diskCacheBytes = 100L * 1024 * 1024
    }
}
