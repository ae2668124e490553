/*
 * Reads the whole image behind a content URI into a byte array on the IO dispatcher, failing with
 * "Missing image" when the resolver returns no stream.
 */
package com.dalroza.zenora.feature.profile

import android.content.Context
import android.net.Uri

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun loadAvatarBytes(context: Context, uri: Uri): ByteArray {
    return withContext(Dispatchers.IO) {
        context.contentResolver.openInputStream(uri)?.use { input ->
            input.readBytes()
        } ?: error("Missing image")
    }
}
