/*
 * Exports a finished bitmap as a JPEG in one of two ways: as a new entry in the device's shared
 * image collection, or as a private cache file offered through a share chooser via a FileProvider
 * content URI. Both methods wrap their work in runCatching, so any failure comes back as a failed
 * Result and is not thrown.
 */
package com.dalroza.zenora.core.image

import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import androidx.core.content.FileProvider
import java.io.File
import java.io.FileOutputStream

class AppImageExportService(context: Context) {
    /**
     * Holds the application context, not the caller's, for the resolver, cache directory and
     * package name.
     */
    private val appContext = context.applicationContext

    fun saveToPhotos(bitmap: Bitmap): Result<Unit> = runCatching {
        val resolver = appContext.contentResolver
        // The millisecond timestamp gives each save its own name, unless two saves happen within
        // the same millisecond.
        val name = "Zenora_${System.currentTimeMillis()}.jpg"
        val values = ContentValues().apply {
            put(MediaStore.Images.Media.DISPLAY_NAME, name)
            put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                put(
                    MediaStore.Images.Media.RELATIVE_PATH,
                    "${Environment.DIRECTORY_PICTURES}/Zenora",
                )
                // On Q and later, the entry stays pending, hidden from other apps, until the bytes
                // are written and the update below clears the flag.
                put(MediaStore.Images.Media.IS_PENDING, 1)
            }
        }
        // insert can return null; requireNotNull turns that into a failed Result before any entry
        // exists to clean up.
        val uri = requireNotNull(
            resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values),
        )
        // Any failure after the entry was inserted removes it again before rethrowing.
        runCatching {
            resolver.openOutputStream(uri).use { stream ->
                checkNotNull(stream) { "Unable to open wallpaper destination" }
                check(bitmap.compress(Bitmap.CompressFormat.JPEG, 95, stream))
            }
            // Only Q and later set the pending flag, so only they need it cleared.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                val update = ContentValues().apply {
                    put(MediaStore.Images.Media.IS_PENDING, 0)
                }
                resolver.update(uri, update, null, null)
            }
        }.onFailure {
            resolver.delete(uri, null, null)
        }.getOrThrow()
    }

    fun makeShareIntent(bitmap: Bitmap, chooserTitle: String): Result<Intent> = runCatching {
        // mkdirs is harmless when the directory already exists.
        val directory = File(appContext.cacheDir, "shared-images").apply { mkdirs() }
        // The file name is fixed, so each share overwrites the previous one.
        val file = File(directory, "zenora-wallpaper.jpg")
        FileOutputStream(file).use { stream ->
            check(bitmap.compress(Bitmap.CompressFormat.JPEG, 95, stream))
        }
        val uri = FileProvider.getUriForFile(
            appContext,
            "${appContext.packageName}.fileprovider",
            file,
        )
        val send = Intent(Intent.ACTION_SEND).apply {
            type = "image/jpeg"
            putExtra(Intent.EXTRA_STREAM, uri)
            // Without this flag, the receiving app could not read the FileProvider URI.
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        Intent.createChooser(send, chooserTitle)
    }
}
