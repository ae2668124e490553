/*
 * Builds a speech input session that Compose keeps across recompositions. It uses a recognition
 * controller tied to the current context, whose transcripts, volume and completion callbacks feed
 * back into Compose state. Starting first checks the RECORD_AUDIO permission and requests it if
 * missing, so recognition runs either at once or from the permission result. Each transcript is
 * appended to the text captured at start and cut to the length limit, and cancel restores that
 * captured text.
 */
@file:JvmName("SpeechInputSessionKt")

package com.dalroza.zenora.core.speech

import android.Manifest
import android.content.pm.PackageManager
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import androidx.core.content.ContextCompat

@Composable
fun rememberSpeechInputSession(
    currentText: String,
    maxLength: Int,
    languageTag: String,
    onTextChanged: (String) -> Unit,
    onPermissionDenied: () -> Unit,
    onRecognitionError: () -> Unit,
): SpeechInputSession {
    val context = LocalContext.current
    val controller = remember(context) { SpeechRecognitionController(context) }
    // Callbacks and the start action read these holders, so they see the latest text, language and
    // handlers without rebuilding the controller or its callbacks.
    val latestText = rememberUpdatedState(currentText)
    val latestLanguageTag = rememberUpdatedState(languageTag)
    val latestOnTextChanged = rememberUpdatedState(onTextChanged)
    val latestOnPermissionDenied = rememberUpdatedState(onPermissionDenied)
    val latestOnRecognitionError = rememberUpdatedState(onRecognitionError)
    var isListening by remember { mutableStateOf(false) }
    var level by remember { mutableFloatStateOf(0f) }
    // Text present before recognition started; recognized speech is appended to it.
    var baseText by remember { mutableStateOf("") }

    fun startRecognition() {
        // Captured once per start, and each transcript is merged with it rather than with the
        // previous result, so base "Hi" plus transcript "there" gives "Hi there".
        baseText = latestText.value.trim()
        isListening = true
        level = 0f
        controller.start(
            languageTag = latestLanguageTag.value,
            callbacks = SpeechRecognitionController.Callbacks(
                onText = { transcript, _ ->
                    latestOnTextChanged.value(mergeSpeechText(baseText, transcript, maxLength))
                },
                onVolume = { nextLevel -> level = nextLevel },
                onError = { latestOnRecognitionError.value() },
                onFinished = {
                    isListening = false
                    level = 0f
                },
            ),
        )
    }

    val permissionLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.RequestPermission(),
    ) { granted: Boolean ->
        if (granted) {
            startRecognition()
        } else {
            latestOnPermissionDenied.value.invoke()
        }
    }

    DisposableEffect(controller) {
        // Releases the recognizer when this leaves composition or when a new context replaces the
        // controller.
        onDispose { controller.release() }
    }

    // Reading isListening and level here makes callers recompose on each change, and cancel sends
    // the captured base text back before cancelling the controller.
    return SpeechInputSession(
        isListening = isListening,
        level = level,
        start = {
            val granted = ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.RECORD_AUDIO,
            ) == PackageManager.PERMISSION_GRANTED
            if (granted) {
                startRecognition()
            } else {
                // Recognition then starts only from the launcher result, once access is granted.
                permissionLauncher.launch(Manifest.permission.RECORD_AUDIO)
            }
        },
        stop = controller::stop,
        cancel = {
            latestOnTextChanged.value(baseText)
            controller.cancel()
        },
    )
}

/**
 * Trims both parts and joins them with one space only when both are non-empty, and a negative
 * limit counts as zero, so "Hello" and "world" with limit 8 give "Hello wo".
 */
fun mergeSpeechText(baseText: String, recognizedText: String, maxLength: Int): String {
    val base = baseText.trim()
    val recognized = recognizedText.trim()
    val merged = when {
        base.isEmpty() -> recognized
        recognized.isEmpty() -> base
        else -> "$base $recognized"
    }
    return merged.take(maxLength.coerceAtLeast(0))
}
