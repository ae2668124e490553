/*
 * Wraps the platform SpeechRecognizer to run one listening session at a time, reporting trimmed
 * top-hypothesis text, a 0..1 volume level and a single end signal through the Callbacks passed to
 * start. The recognizer is created lazily on the first start and then reused. finish clears the
 * callbacks, so onError and onFinished fire at most once per session. release destroys the
 * recognizer, and a later start creates a new one.
 */
package com.dalroza.zenora.core.speech

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.speech.RecognitionListener
import android.speech.RecognizerIntent
import android.speech.SpeechRecognizer

class SpeechRecognitionController(context: Context) {
    data class Callbacks(
        val onText: (String, Boolean) -> Unit,
        val onVolume: (Float) -> Unit,
        val onError: () -> Unit,
        val onFinished: () -> Unit
    )

    private val applicationContext = context.applicationContext
    private var recognizer: SpeechRecognizer? = null
    private var callbacks: Callbacks? = null
    /**
     * Set once any non-empty text is delivered, so a recognizer error after partial text ends the
     * session without onError.
     */
    private var hasEmittedText = false

    fun start(languageTag: String, callbacks: Callbacks) {
        this.callbacks = callbacks
        hasEmittedText = false
        // If recognition is unavailable or creation throws, the session ends right away with
        // onError and then onFinished.
        val recognizer = getOrCreateRecognizer() ?: run {
            finish(withError = true)
            return
        }
        runCatching {
            val intent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH).apply {
                putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
                putExtra(RecognizerIntent.EXTRA_LANGUAGE, languageTag)
                putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, true)
                // Only one hypothesis is requested, matching emit's use of the first result.
                putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 1)
            }
            recognizer.startListening(intent)
        }
            .onFailure { finish(withError = true) }
    }

    /**
     * Ending arrives later through onResults or onError, which call finish; only a throwing
     * stopListening ends the session here.
     */
    fun stop() {
        runCatching { recognizer?.stopListening() }
            .onFailure { finish(withError = true) }
    }

    fun cancel() {
        runCatching { recognizer?.cancel() }
        // Runs even if cancel throws and reports no error, since the caller chose to end.
        finish(withError = false)
    }

    fun release() {
        runCatching { recognizer?.cancel() }
        runCatching { recognizer?.destroy() }
        recognizer = null
        // Dropping callbacks here means no end callbacks are sent for the released session.
        callbacks = null
        hasEmittedText = false
    }

    private fun getOrCreateRecognizer(): SpeechRecognizer? {
        if (!SpeechRecognizer.isRecognitionAvailable(applicationContext)) return null
        recognizer?.let { return it }

        return runCatching {
            SpeechRecognizer.createSpeechRecognizer(applicationContext).also { created ->
                created.setRecognitionListener(listener)
                recognizer = created
            }
        }.getOrNull()
    }

    private val listener = object : RecognitionListener {
        override fun onReadyForSpeech(params: Bundle?) = Unit

        override fun onBeginningOfSpeech() = Unit

        // For example, 4 dB gives (4 + 2) / 12 = 0.5; -2 or below clamps to 0, and 10 or above
        // clamps to 1.
        override fun onRmsChanged(rmsdB: Float) {
            // Maps the recognizer's RMS level onto a 0..1 volume.
            callbacks?.onVolume?.invoke(((rmsdB + 2f) / 12f).coerceIn(0f, 1f))
        }

        override fun onBufferReceived(buffer: ByteArray?) = Unit

        override fun onEndOfSpeech() = Unit

        override fun onError(error: Int) {
            // The error code is ignored; only whether text was already emitted decides onError.
            finish(withError = !hasEmittedText)
        }

        override fun onResults(results: Bundle?) {
            emit(results, isFinal = true)
            finish(withError = false)
        }

        override fun onPartialResults(partialResults: Bundle?) {
            emit(partialResults, isFinal = false)
        }

        override fun onEvent(eventType: Int, params: Bundle?) = Unit
    }

    private fun emit(bundle: Bundle?, isFinal: Boolean) {
        val text = bundle
            ?.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION)
            ?.firstOrNull()
            ?.trim()
            .orEmpty()
        // Missing or blank results are dropped without touching hasEmittedText or onText.
        if (text.isNotEmpty()) {
            hasEmittedText = true
            callbacks?.onText?.invoke(text, isFinal)
        }
    }

    private fun finish(withError: Boolean) {
        // Returns early when no session is active, so repeated end events do nothing.
        val activeCallbacks = callbacks ?: return
        // Cleared before invoking, so a callback that calls start again keeps its freshly
        // installed callbacks.
        callbacks = null
        if (withError) activeCallbacks.onError()
        activeCallbacks.onFinished()
    }
}
