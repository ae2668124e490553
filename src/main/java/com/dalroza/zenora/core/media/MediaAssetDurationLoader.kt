package com.dalroza.zenora.core.media

import android.media.MediaMetadataRetriever

/** Reads the length of a remote audio asset from its metadata. Blocking: call it off the main thread. */
object MediaAssetDurationLoader {
    fun load(url: String): Long {
        val retriever = MediaMetadataRetriever()
        try {
            retriever.setDataSource(url, emptyMap())
            val durationMs = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLongOrNull()
            return requireNotNull(durationMs?.takeIf { it > 0L }) { "Unknown duration: $url" }
        } finally {
            retriever.release()
        }
    }
}
