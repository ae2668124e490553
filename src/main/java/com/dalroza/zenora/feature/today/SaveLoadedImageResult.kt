/*
 * Passes a loaded bitmap to the export service's saveToPhotos, returning its Result unchanged.
 */
package com.dalroza.zenora.feature.today

import android.graphics.Bitmap
import com.dalroza.zenora.core.image.AppImageExportService

internal suspend fun saveLoadedImageResult(
    exportService: AppImageExportService,
    bitmap: Bitmap,
): Result<Unit> = exportService.saveToPhotos(bitmap)
