/*
 * Returns a click action that clears all image caches, then stores the fresh disk cache size.
 */
package com.dalroza.zenora.ui

import androidx.compose.runtime.MutableLongState

import com.dalroza.zenora.AppServices

private fun clearImageCacheAction(cacheSize: MutableLongState): () -> Unit = {
    AppServices.imageManager.clearAllCaches()
    cacheSize.longValue = AppServices.imageManager.diskCacheSizeInBytes()
}
