package com.dalroza.zenora.feature.profile

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun loadPickedAvatar(
    context: Context,
    uri: Uri,
    avatarSourceBytes: MutableState<ByteArray?>,
    showsAvatarSource: MutableState<Boolean>,
    unknownError: String,
    errorState: MutableState<String?>,
) {
    // Bytes are read off the main thread. Any failure while reading, other than cancellation, shows
    // the unknown error, and the editor stays closed.
    runCatching { withContext(Dispatchers.IO) { loadAvatarBytes(context, uri) } }
        .onSuccess { openAvatarEditor(avatarSourceBytes, showsAvatarSource, it) }
        .onFailure {
            if (it is CancellationException) throw it
            setError(errorState, unknownError)
        }
}
