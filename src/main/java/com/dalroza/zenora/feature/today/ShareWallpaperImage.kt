/*
 * Builds a share intent for the bitmap on the IO dispatcher, then starts it from the given context
 * back on the caller's dispatcher.
 */
package com.dalroza.zenora.feature.today

import android.content.Context
import android.graphics.Bitmap
import com.dalroza.zenora.core.image.AppImageExportService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun shareWallpaperImage(
    context: Context,
    exportService: AppImageExportService,
    bitmap: Bitmap,
    shareTitle: String,
) {
    val intentResult = withContext(Dispatchers.IO) {
        exportService.makeShareIntent(bitmap, shareTitle)
    }
    // Only a successful Result starts an activity; a failure returns without starting anything.
    intentResult.onSuccess { intent ->
        context.startActivity(intent)
    }
}
