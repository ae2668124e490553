/*
 * Builds the profile edit page and the pieces other profile pages reuse: a titled sheet, a pill
 * button, a label–value row and a divider. The screen's state lives in remembered holders. The
 * holders themselves, not their values, go to small action and handler objects, so callbacks that
 * fire later write straight into the screen. An avatar goes from the source sheet through the
 * camera or picker to a byte array, then the crop sheet, then encoding and upload. The upload's
 * cancellable is kept in one request slot, which is also given to the save action. That slot is
 * cancelled together with the session listener when the page leaves.
 */
package com.dalroza.zenora.feature.profile

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTransformGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalroza.zenora.R
import com.dalroza.zenora.core.auth.AuthSessionManager
import com.dalroza.zenora.core.networking.APICancellable
import com.dalroza.zenora.core.ui.AppLoadingOverlay
import com.dalroza.zenora.core.ui.AppSnackbar
import com.dalroza.zenora.core.user.UserProfile
import com.dalroza.zenora.ui.theme.ZenoraBackground
import com.dalroza.zenora.ui.theme.ZenoraSerif
import com.dalroza.zenora.ui.theme.ZenoraTextPrimary
import com.dalroza.zenora.ui.theme.ZenoraTextSecondary
import com.dalroza.zenora.ui.userFacingMessage
import java.io.ByteArrayOutputStream
import kotlinx.coroutines.launch

/**
 * The profile edit page: the avatar (camera or photo picker, a crop step, then the upload), the
 * nickname (edited in a sheet) and the entry to the personal info page. The shown user follows the
 * session, and errors show in a banner.
 */
@Composable
fun ProfileEditScreen(
    sessionManager: AuthSessionManager,
    onBack: () -> Unit,
    onOpenPersonalInfo: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Passed to loadPickedAvatar along with the URI the picker returns.
    val context = LocalContext.current
    // Tied to this composition, so a picker load still running when the page leaves is cancelled
    // with it.
    val scope = rememberCoroutineScope()
    // Resolved here because stringResource needs composition, while the upload and save callbacks
    // run later outside it.
    val networkError = stringResource(R.string.auth_error_network)
    val timeoutError = stringResource(R.string.auth_error_timeout)
    val unknownError = stringResource(R.string.auth_error_unknown)
    // Seeded once, since remember has no key; later changes come only through the session listener
    // and the upload and save handlers.
    val user = remember { mutableStateOf(sessionManager.currentUser) }
    val showsAvatarSource = remember { mutableStateOf(false) }
    // Non-null while an image awaits cropping, and its presence alone keeps the crop sheet open.
    val avatarSourceBytes = remember { mutableStateOf<ByteArray?>(null) }
    val nicknameDraft = remember { mutableStateOf("") }
    val editsNickname = remember { mutableStateOf(false) }
    val busy = remember { mutableStateOf(false) }
    val error = remember { mutableStateOf<String?>(null) }
    // One slot for the latest pending request; storing a new one overwrites the reference.
    val request = remember { mutableStateOf<APICancellable?>(null) }

    // Leaving the page stops following the session and cancels a pending save or upload.
    DisposableEffect(sessionManager) {
        // Keyed on sessionManager, so passing a different manager cancels the old listener and
        // registers a new one.
        ObserverAndRequestDisposer(sessionManager.addStateListener(SessionStateObserver(sessionManager, user)), request)
    }
    val camera = rememberLauncherForActivityResult(ActivityResultContracts.TakePicturePreview()) { bitmap ->
        bitmap?.let {
            // Compressed to JPEG at quality 100 so camera shots reach the crop step as bytes, the
            // form the crop sheet decodes.
            val jpeg = ByteArrayOutputStream().also { out -> it.compress(Bitmap.CompressFormat.JPEG, 100, out) }
            openAvatarEditor(avatarSourceBytes, showsAvatarSource, jpeg.toByteArray())
        }
    }
    // A null URI means the picker closed without a choice; otherwise loading runs in the screen's
    // scope.
    val picker = rememberLauncherForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
        uri?.let { scope.launch { loadPickedAvatar(context, it, avatarSourceBytes, showsAvatarSource, unknownError, error) } }
    }

    // Drawn after the list, so the snackbar and overlay sit above it in the Box.
    Box(modifier = modifier.fillMaxSize().background(ZenoraBackground)) {
        LazyColumn(modifier = Modifier.fillMaxSize().statusBarsPadding().navigationBarsPadding()) {
            item {
                // The page is one lazy item; its content object is built with the holders and
                // invoked with this item's scope.
                ProfileEditItemContent(onBack, showsAvatarSource, user, nicknameDraft, editsNickname, onOpenPersonalInfo)(this)
            }
        }
        error.value?.let { AppSnackbar(message = it) }
        AppLoadingOverlay(visible = busy.value, message = stringResource(R.string.common_loading))
    }

    // Dismissing the sheet clears the flag, and openAvatarEditor clears it too when an image
    // arrives.
    if (showsAvatarSource.value) {
        ProfileSheet(
            title = stringResource(R.string.profile_avatar_sheet_title),
            onDismiss = { showsAvatarSource.value = false },
            windowInsets = { ProfileEditInsets() },
        ) {
            // The actions wrap the launchers, so a tap starts the camera or the photo picker.
            SheetButton(stringResource(R.string.profile_avatar_take_photo), onClick = ProfileEditCameraAction(camera))
            SheetButton(stringResource(R.string.profile_avatar_choose_photo), onClick = ProfileEditPickImageAction(picker))
        }
    }
    avatarSourceBytes.value?.let { bytes ->
        AvatarCropSheet(bytes = bytes, onDismiss = { avatarSourceBytes.value = null }) { zoom, offset, viewportPx ->
            avatarSourceBytes.value = null
            // The bytes were just cleared, so the crop sheet closes; the overlay shows and any
            // earlier error is dropped before the upload starts.
            setBusy(busy, true)
            setError(error, null)
            // The crop is encoded from the original bytes with the final zoom, offset and viewport
            // size, the handler gets the holders it reports into, and the returned cancellable
            // fills the request slot.
            request.value = sessionManager.uploadCurrentUserAvatar(
                encodeAvatarJpeg(bytes, zoom, offset, viewportPx),
                UploadAvatarResultHandler(busy, user, networkError, timeoutError, unknownError, error),
            )
        }
    }
    if (editsNickname.value) {
        ProfileSheet(
            title = stringResource(R.string.profile_nickname_sheet_title),
            onDismiss = { editsNickname.value = false },
            windowInsets = { ProfileEditContentInsets() },
        ) {
            ProfileEditNicknameField(nicknameDraft)()
            // Given the same holders as the upload path, including the request slot the disposer
            // cancels.
            SheetButton(
                stringResource(R.string.common_confirm),
                onClick = ProfileEditSaveAction(
                    sessionManager, nicknameDraft, busy, editsNickname, error, user,
                    networkError, timeoutError, unknownError, request,
                ),
            )
        }
    }
}

/** The crop step: the picked image in a round viewport, zoomed by pinching and moved by dragging. */
@Composable
private fun AvatarCropSheet(
    bytes: ByteArray,
    onDismiss: () -> Unit,
    onConfirm: (Float, Offset, Float) -> Unit,
) {
    // Decoded once per byte array; undecodable bytes give null, and the viewport then shows only
    // its tint.
    val image = remember(bytes) { BitmapFactory.decodeByteArray(bytes, 0, bytes.size)?.asImageBitmap() }
    // Also keyed on the bytes, so a new image starts unzoomed and unshifted.
    val zoom = remember(bytes) { mutableStateOf(1f) }
    val offset = remember(bytes) { mutableStateOf(Offset.Zero) }
    // Viewport side in pixels, e.g. 240 dp at density 2.75 is 660 px, handed to confirm along with
    // the offset measured in the same pixels.
    val viewportPx = with(LocalDensity.current) { 240.dp.toPx() }
    ProfileSheet(
        title = stringResource(R.string.profile_avatar_crop_title),
        onDismiss = onDismiss,
        windowInsets = { AvatarCropSheetInsets() },
    ) {
        Text(
            text = stringResource(R.string.profile_avatar_crop_hint),
            color = ZenoraTextSecondary,
            fontSize = 14.sp,
            fontFamily = ZenoraSerif,
        )
        // Clip precedes background so the tint is round; the 240 dp size matches viewportPx.
        Box(
            modifier = Modifier
                .padding(vertical = 20.dp)
                .size(240.dp)
                .align(Alignment.CenterHorizontally)
                .clip(CircleShape)
                .background(Color.Black.copy(alpha = 0.06f))
                .pointerInput(bytes) {
                    // Each event multiplies the zoom and clamps it to 1–4, e.g. 3.5 × 1.2 = 4.2
                    // becomes 4; pan adds to the offset in pixels.
                    detectTransformGestures { _, pan, gestureZoom, _ ->
                        zoom.value = (zoom.value * gestureZoom).coerceIn(1f, 4f)
                        offset.value += pan
                    }
                },
        ) {
            image?.let {
                // Zoom and offset are applied in the graphics layer, whose block reads the
                // holders, on top of the Crop fill.
                Image(
                    bitmap = it,
                    contentDescription = null,
                    modifier = Modifier.fillMaxSize().graphicsLayer(AvatarCropGraphicsBlock(zoom, offset)),
                    contentScale = ContentScale.Crop,
                )
            }
        }
        // The action gets the viewport size and both holders, which the caller's lambda receives
        // as zoom, offset and viewportPx.
        SheetButton(
            stringResource(R.string.profile_avatar_use_image),
            onClick = AvatarCropConfirmAction(onConfirm, viewportPx, zoom, offset),
        )
    }
}

/** A bottom sheet with a title over its content, used by the profile edit and personal info pages. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun ProfileSheet(
    title: String,
    onDismiss: () -> Unit,
    windowInsets: @Composable () -> WindowInsets,
    content: @Composable ColumnScope.() -> Unit,
) {
    // skipPartiallyExpanded opens the sheet fully; the insets come from the caller's composable
    // lambda.
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
        containerColor = ZenoraBackground,
        contentWindowInsets = windowInsets,
    ) {
        // Padding after the navigation bar inset keeps content 24 dp above it, and spacedBy puts
        // 16 dp between the title and each child.
        Column(
            modifier = Modifier.fillMaxWidth().navigationBarsPadding().padding(start = 20.dp, end = 20.dp, bottom = 24.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            Text(
                text = title,
                modifier = Modifier.align(Alignment.CenterHorizontally),
                color = ZenoraTextPrimary,
                fontSize = 18.sp,
                fontWeight = FontWeight.SemiBold,
                fontFamily = ZenoraSerif,
            )
            // Runs in this Column's scope, so callers can align children, as the crop viewport
            // does.
            content()
        }
    }
}

/** The dark pill button of the profile pages and sheets. */
@Composable
internal fun SheetButton(text: String, enabled: Boolean = true, onClick: () -> Unit) {
    // 25 dp corners on a 50 dp height give round ends; when disabled, the fill drops to 42% alpha
    // and taps are ignored.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(50.dp)
            .background(Color(0xFF2F2F2F).copy(alpha = if (enabled) 1f else 0.42f), RoundedCornerShape(25.dp))
            .clickable(enabled = enabled, onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        Text(text = text, color = Color.White, fontSize = 17.sp, fontWeight = FontWeight.SemiBold, fontFamily = ZenoraSerif)
    }
}

/** A row of an edit card: its label, then its value at the end, and a chevron when it reacts to taps. */
@Composable
internal fun EditRow(
    label: String,
    action: (() -> Unit)?,
    minHeight: Dp = 72.dp,
    value: @Composable () -> Unit,
) {
    // Clickable is added only with an action and before the padding, so the whole row is tappable;
    // heightIn lets tall values grow the row.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = minHeight)
            .then(if (action != null) Modifier.clickable(onClick = action) else Modifier)
            .padding(start = 22.dp, end = 18.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(text = label, color = ZenoraTextPrimary, fontSize = 16.sp, fontWeight = FontWeight.SemiBold, fontFamily = ZenoraSerif)
        // Weight 1f takes the width left by the label and chevron, and CenterEnd pins the value to
        // the end.
        Box(modifier = Modifier.weight(1f).padding(start = 16.dp), contentAlignment = Alignment.CenterEnd) {
            value()
        }
        // Rows passed a null action, like the personal info detail rows, get no chevron.
        if (action != null) {
            Text(text = "›", modifier = Modifier.padding(start = 8.dp), color = ZenoraTextSecondary.copy(alpha = 0.55f), fontSize = 24.sp)
        }
    }
}

@Composable
internal fun EditSeparator() {
    HorizontalDivider(modifier = Modifier.padding(horizontal = 18.dp), color = Color.Black.copy(alpha = 0.05f))
}

internal fun profileNicknamePlaceholderLambda(): @Composable () -> Unit = {
    Text(text = stringResource(R.string.profile_nickname_sheet_placeholder), color = ZenoraTextSecondary.copy(alpha = 0.55f))
}

/** The message shown for a failed profile update: the server's text, or the prepared one for the failure. */
internal fun profileUpdateMessage(error: Throwable, networkError: String, timeoutError: String, unknownError: String): String =
    error.userFacingMessage(networkError, timeoutError, unknownError, unknownError)

/** Closes the source sheet and opens the crop step with the picked image. */
internal fun openAvatarEditor(avatarSourceBytes: MutableState<ByteArray?>, showsAvatarSource: MutableState<Boolean>, bytes: ByteArray) {
    // Afterwards the source sheet's condition is false, and the crop sheet's let runs with these
    // bytes.
    showsAvatarSource.value = false
    avatarSourceBytes.value = bytes
}

internal fun setBusy(busy: MutableState<Boolean>, value: Boolean) {
    busy.value = value
}

/**
 * Takes a non-null profile, so it never clears the shown user.
 */
internal fun setUser(user: MutableState<UserProfile?>, value: UserProfile) {
    user.value = value
}

internal fun setError(error: MutableState<String?>, value: String?) {
    error.value = value
}

internal fun currentRequest(request: MutableState<APICancellable?>): APICancellable? = request.value
