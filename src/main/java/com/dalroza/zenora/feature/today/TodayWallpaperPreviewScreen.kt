/*
 * Shows one wallpaper image full screen so the user can pinch to zoom and pan it, then save it to
 * storage or share it. The screen loads a bitmap for the given URL through the image manager and
 * keeps the returned cancellable request so that a new load or leaving the screen stops it. Save
 * and Share both act on the loaded bitmap. Save goes through saveLoadedImage, which runs the
 * export on the IO dispatcher and reports back through callbacks that update the status line and
 * the snackbar. Below Android Q, saving first asks for the storage write permission.
 */
package com.dalroza.zenora.feature.today

import android.Manifest
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.os.Build
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.rememberTransformableState
import androidx.compose.foundation.gestures.transformable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.ContextCompat
import com.dalroza.zenora.AppServices
import com.dalroza.zenora.R
import com.dalroza.zenora.core.image.AppImageExportService
import com.dalroza.zenora.core.networking.APICancellable
import com.dalroza.zenora.core.ui.AppLoadingOverlay
import com.dalroza.zenora.core.ui.AppSnackbar
import com.dalroza.zenora.ui.theme.zenoraSerif
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@Composable
fun TodayWallpaperPreviewScreen(
    imageUrl: String,
    onBack: () -> Unit,
    modifier: Modifier = Modifier
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Keyed on context, so the same export service is reused across recompositions and is rebuilt
    // only if the context changes.
    val imageExportService = remember(context) { AppImageExportService(context) }
    // The bitmap, loading and loadFailed states are keyed on imageUrl, so a new URL starts from a
    // clean state, while saving, status and the zoom values survive.
    var bitmap by remember(imageUrl) { mutableStateOf<Bitmap?>(null) }
    var loading by remember(imageUrl) { mutableStateOf(true) }
    var loadFailed by remember(imageUrl) { mutableStateOf(false) }
    var saving by remember { mutableStateOf(false) }
    var status by remember { mutableStateOf<String?>(null) }
    var feedbackMessage by remember { mutableStateOf<String?>(null) }
    // Feedback is raised by bumping this counter. Showing the same message twice still changes the
    // key, so the snackbar is shown again.
    var feedbackRevision by remember { mutableIntStateOf(0) }
    // Holds the in-flight image request so that reloads and disposal can cancel it.
    var request by remember { mutableStateOf<APICancellable?>(null) }
    var scaleValue by remember { mutableFloatStateOf(1f) }
    var offsetXValue by remember { mutableFloatStateOf(0f) }
    var offsetYValue by remember { mutableFloatStateOf(0f) }
    val hintText = stringResource(R.string.today_wallpaper_preview_hint)
    val savingText = stringResource(R.string.today_wallpaper_preview_saving)
    val savedText = stringResource(R.string.today_wallpaper_preview_saved)
    val saveFailedText = stringResource(R.string.today_wallpaper_preview_save_failed)
    val permissionDeniedText = stringResource(R.string.today_wallpaper_preview_permission_denied)
    val shareTitle = stringResource(R.string.today_wallpaper_preview_share_title)

    // Cancels any running request, resets zoom and pan, and loads the image again
    fun loadImage() {
        // Cancelling first keeps a slower, older load from landing after the new one and
        // overwriting its bitmap or flags.
        request?.cancel()
        bitmap = null
        loading = true
        loadFailed = false
        // Zoom and pan are reset so a freshly loaded image starts unscaled and centred.
        scaleValue = 1f
        offsetXValue = 0f
        offsetYValue = 0f
        // A blank URL is treated as missing: no request is made, and the fallback branch marks the
        // load as failed straight away.
        val target = imageUrl.takeIf { it.isNotBlank() }
        request = target?.let { url ->
            AppServices.imageManager.load(url) { result ->
                loading = false
                result
                    .onSuccess { bitmap = it }
                    .onFailure { loadFailed = true }
            }
        } ?: run {
            // This is reached only for a blank URL. It shows the failure message with its Retry
            // button, and request becomes null.
            loading = false
            loadFailed = true
            null
        }
    }

    // Runs on first composition and again whenever imageUrl changes, resetting the status to the
    // hint and starting a load. onDispose cancels the pending request when the screen leaves or
    // the URL changes.
    DisposableEffect(imageUrl) {
        status = hintText
        loadImage()
        onDispose {
            request?.cancel()
        }
    }

    // The result arrives later than the click, so a granted permission saves whatever bitmap is in
    // state at that moment.
    val permissionLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.RequestPermission()
    ) { granted ->
        if (granted) {
            saveLoadedImage(
                scope = scope,
                bitmap = bitmap,
                saving = saving,
                savingText = savingText,
                savedText = savedText,
                saveFailedText = saveFailedText,
                exportService = imageExportService,
                onSavingChange = { saving = it },
                onStatusChange = { status = it },
                onFeedback = { message ->
                    feedbackMessage = message
                    feedbackRevision += 1
                }
            )
        } else {
            // A denied permission updates both the status line and the snackbar, the same way a
            // finished save does.
            status = permissionDeniedText
            feedbackMessage = permissionDeniedText
            feedbackRevision += 1
        }
    }

    // The rotation argument is ignored. Zoom multiplies the current scale and is clamped to 1 to
    // 3. For example, a scale of 2.5 with a zoomChange of 1.5 gives 3.75, which is stored as 3.
    val transformState = rememberTransformableState { zoomChange, offsetChange, _ ->
        val nextScale = (scaleValue * zoomChange).coerceIn(1f, 3f)
        scaleValue = nextScale
        // At scale 1 the pan is zeroed, so zooming fully out always snaps the image back to centre
        // and it cannot be dragged while unzoomed.
        if (nextScale == 1f) {
            offsetXValue = 0f
            offsetYValue = 0f
        } else {
            offsetXValue += offsetChange.x
            offsetYValue += offsetChange.y
        }
    }

    Box(
        modifier = modifier
            .fillMaxSize()
            .background(Color.Black),
        contentAlignment = Alignment.TopStart
    ) {
        // Nothing is drawn until a bitmap exists, so the black background shows while loading and
        // after a failure.
        bitmap?.let { image ->
            Image(
                bitmap = image.asImageBitmap(),
                contentDescription = stringResource(R.string.today_wallpaper_title),
                contentScale = ContentScale.Crop,
                modifier = Modifier
                    .fillMaxSize()
                    .graphicsLayer {
                        // These state values are read inside the graphicsLayer block, so gestures
                        // update the drawing layer's scale and translation without rebuilding the
                        // Image.
                        scaleX = scaleValue
                        scaleY = scaleValue
                        translationX = offsetXValue
                        translationY = offsetYValue
                    }
                    .transformable(transformState)
            )
        }

        Surface(
            onClick = onBack,
            shape = CircleShape,
            color = Color.Black.copy(alpha = 0.38f),
            modifier = Modifier
                .statusBarsPadding()
                .padding(start = 20.dp, top = 14.dp)
                .size(44.dp)
        ) {
            Box(contentAlignment = Alignment.Center) {
                Icon(
                    imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                    contentDescription = stringResource(R.string.common_cancel),
                    tint = Color.White,
                    modifier = Modifier.size(24.dp)
                )
            }
        }

        // The failure panel shows only when loadFailed is true, and Retry calls the same loadImage
        // used on first display.
        if (loadFailed) {
            Column(
                modifier = Modifier
                    .align(Alignment.Center)
                    .padding(horizontal = 32.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Text(
                    text = stringResource(R.string.today_wallpaper_preview_load_failed),
                    color = Color.White.copy(alpha = 0.82f),
                    fontSize = 16.sp,
                    fontFamily = zenoraSerif,
                    textAlign = TextAlign.Center
                )
                WallpaperActionButton(
                    title = stringResource(R.string.common_retry),
                    enabled = true,
                    onClick = ::loadImage,
                    filled = false,
                    modifier = Modifier
                        .padding(top = 16.dp)
                        .fillMaxWidth(0.42f)
                )
            }
        }

        Column(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .navigationBarsPadding()
                .padding(start = 20.dp, end = 20.dp, bottom = 10.dp)
                .fillMaxWidth()
                .clip(RoundedCornerShape(26.dp))
                .background(Color.Black.copy(alpha = 0.38f))
                .padding(start = 16.dp, top = 14.dp, end = 16.dp, bottom = 16.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Status is null only before the effect first sets it. The hint is the fallback for
            // that first frame.
            Text(
                text = status ?: hintText,
                color = Color.White.copy(alpha = 0.76f),
                fontSize = 13.sp,
                fontFamily = zenoraSerif,
                textAlign = TextAlign.Center,
                lineHeight = 19.sp
            )
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 12.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                // Save and Share are disabled until a bitmap has loaded and while a save is
                // running.
                WallpaperActionButton(
                    title = stringResource(R.string.today_wallpaper_preview_save),
                    enabled = bitmap != null && !saving,
                    onClick = {
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q &&
                            ContextCompat.checkSelfPermission(
                                context,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                            ) != PackageManager.PERMISSION_GRANTED
                        ) {
                            // Below Android Q, writing a shared image needs WRITE_EXTERNAL_STORAGE
                            // at runtime. On Q and above, saving goes straight through.
                            permissionLauncher.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        } else {
                            saveLoadedImage(
                                scope = scope,
                                bitmap = bitmap,
                                saving = saving,
                                savingText = savingText,
                                savedText = savedText,
                                saveFailedText = saveFailedText,
                                exportService = imageExportService,
                                onSavingChange = { saving = it },
                                onStatusChange = { status = it },
                                onFeedback = { message ->
                                    feedbackMessage = message
                                    feedbackRevision += 1
                                }
                            )
                        }
                    },
                    filled = false,
                    modifier = Modifier.weight(1f)
                )
                WallpaperActionButton(
                    title = stringResource(R.string.today_wallpaper_preview_share),
                    enabled = bitmap != null && !saving,
                    onClick = {
                        bitmap?.let { image ->
                            scope.launch {
                                // Share runs in the screen's coroutine scope on the bitmap
                                // captured at click time. It does not touch the saving flag or the
                                // status text.
                                shareWallpaperImage(
                                    context = context,
                                    exportService = imageExportService,
                                    bitmap = image,
                                    shareTitle = shareTitle
                                )
                            }
                        }
                    },
                    filled = true,
                    modifier = Modifier.weight(1f)
                )
            }
        }

        // Keying on the revision recreates the AppSnackbar for each new feedback event, even when
        // the message text is unchanged.
        feedbackMessage?.let { message ->
            key(feedbackRevision) {
                AppSnackbar(message = message)
            }
        }
        // Drawn last, so it covers the image and the controls while a load is in progress.
        AppLoadingOverlay(visible = loading, message = stringResource(R.string.common_loading))
    }
}

/**
 * Filled buttons use a charcoal background with white text, and unfilled ones use a mostly opaque
 * white background with charcoal text. In both cases a disabled button drops its text alpha from
 * 0.9 to 0.45.
 */
@Composable
private fun WallpaperActionButton(
    title: String,
    enabled: Boolean,
    filled: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    val backgroundColor = if (filled) {
        Color(COLOR_CHARCOAL)
    } else {
        Color.White.copy(alpha = 0.88f)
    }
    Surface(
        onClick = onClick,
        enabled = enabled,
        shape = RoundedCornerShape(24.dp),
        color = backgroundColor,
        modifier = modifier.height(48.dp)
    ) {
        Box(contentAlignment = Alignment.Center) {
            Text(
                text = title,
                color = if (filled) Color.White.copy(alpha = if (enabled) 0.9f else 0.45f)
                    else Color(COLOR_CHARCOAL).copy(alpha = if (enabled) 0.9f else 0.45f),
                fontSize = 15.sp,
                fontWeight = FontWeight.SemiBold,
                fontFamily = zenoraSerif
            )
        }
    }
}

/**
 * Does nothing when there is no bitmap or a save is already running. The saving flag is passed in
 * as the value read at call time, which is why it is raised through onSavingChange before the
 * coroutine starts.
 */
private fun saveLoadedImage(
    scope: CoroutineScope,
    bitmap: Bitmap?,
    saving: Boolean,
    savingText: String,
    savedText: String,
    saveFailedText: String,
    exportService: AppImageExportService,
    onSavingChange: (Boolean) -> Unit,
    onStatusChange: (String) -> Unit,
    onFeedback: (String) -> Unit
) {
    val image = bitmap ?: return
    if (saving) return
    // The flag is raised synchronously, so the buttons disable on the next frame and a second tap
    // before the coroutine runs is rejected by the guard above.
    onSavingChange(true)
    onStatusChange(savingText)
    scope.launch {
        // Only the export runs on the IO dispatcher. After withContext returns, the state
        // callbacks run back in the caller's scope.
        val result = withContext(Dispatchers.IO) {
            saveLoadedImageResult(exportService, image)
        }
        // The saving flag is cleared on both success and failure, before the outcome message is
        // chosen.
        onSavingChange(false)
        val message = if (result.isSuccess) {
            savedText
        } else {
            saveFailedText
        }
        onStatusChange(message)
        // The same message goes to the persistent status line and to the transient snackbar.
        onFeedback(message)
    }
}

/**
 * A packed ARGB long that Color(...) reads for the filled button background and the unfilled
 * button text.
 */
private const val COLOR_CHARCOAL = 0xFF313131
