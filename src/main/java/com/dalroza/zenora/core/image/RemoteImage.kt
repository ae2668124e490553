/*
 * Composable that shows an image loaded through AppImageManager and falls back to a drawable
 * placeholder until a bitmap arrives. The load starts inside a DisposableEffect. It is cancelled
 * when the composable leaves or when the url, manager or target size changes. The callback stores
 * the bitmap in state and reports success or failure to onLoadResult.
 */
package com.dalroza.zenora.core.image

import android.graphics.Bitmap
import androidx.compose.foundation.Image
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource

@Composable
fun RemoteImage(
    imageManager: AppImageManager,
    url: String?,
    placeholder: Int?,
    contentDescription: String?,
    modifier: Modifier = Modifier,
    contentScale: ContentScale = ContentScale.Crop,
    onLoadResult: ((Boolean) -> Unit)? = null,
    targetDecodeWidthPx: Int? = null,
    targetDecodeHeightPx: Int? = null,
) {
    // Keyed on url, so a new url clears the old bitmap at once and the placeholder returns.
    var bitmap by remember(url) { mutableStateOf<Bitmap?>(null) }

    DisposableEffect(url, imageManager, targetDecodeWidthPx, targetDecodeHeightPx) {
        // A null or blank url starts no request, so only the placeholder, if any, is shown.
        val request = url?.takeIf { it.isNotBlank() }?.let {
            imageManager.load(
                url = it,
                targetWidthPx = targetDecodeWidthPx,
                targetHeightPx = targetDecodeHeightPx,
            ) { result ->
                bitmap = result.getOrNull()
                onLoadResult?.invoke(result.isSuccess)
            }
        }
        onDispose { request?.cancel() }
    }

    // If there is neither a bitmap nor a placeholder, nothing is drawn.
    if (bitmap == null && placeholder != null) {
        Image(
            painter = painterResource(placeholder),
            contentDescription = contentDescription,
            modifier = modifier,
            contentScale = contentScale,
        )
    } else {
        bitmap?.let {
            Image(
                bitmap = it.asImageBitmap(),
                contentDescription = contentDescription,
                modifier = modifier,
                contentScale = contentScale,
            )
        }
    }
}
