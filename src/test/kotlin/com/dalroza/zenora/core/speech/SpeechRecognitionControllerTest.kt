/*
 * Tests SpeechRecognitionController against Robolectric's SpeechRecognizer shadow. Each callback
 * records its call as a string, so one list assertion checks both the order and the values.
 */
package com.dalroza.zenora.core.speech

import android.content.ComponentName
import android.content.Context
import android.content.IntentFilter
import android.os.Bundle
import android.speech.RecognitionService
import android.speech.SpeechRecognizer
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSpeechRecognizer

@RunWith(RobolectricTestRunner::class)
class SpeechRecognitionControllerTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val calls = mutableListOf<String>()
    private val callbacks = SpeechRecognitionController.Callbacks(
        onText = { text, isFinal -> calls += "text $text $isFinal" },
        onVolume = { calls += "volume $it" },
        onError = { calls += "error" },
        onFinished = { calls += "finished" },
    )

    private fun results(text: String) = Bundle().apply {
        putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, arrayListOf(text))
    }

    /**
     * Registers a fake package service for RecognitionService's intent, so the platform reports a
     * recognizer; without it, start fails at once, as the second test shows.
     */
    private fun installRecognitionService() {
        val service = ComponentName("com.example.speech", "com.example.speech.Service")
        shadowOf(context.packageManager).apply {
            addServiceIfNotPresent(service)
            addIntentFilterForService(service, IntentFilter(RecognitionService.SERVICE_INTERFACE))
        }
    }

    @Test
    fun reportsPartialAndFinalTextAndVolumeThenFinishesOnce() {
        installRecognitionService()
        SpeechRecognitionController(context).start("zh-CN", callbacks)
        val recognizer = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer())

        // A partial result " hel " is trimmed to "hel" and reported with isFinal false.
        recognizer.triggerOnPartialResults(results(" hel "))
        // An RMS value of 4 is reported as a volume of 0.5.
        recognizer.triggerOnRmsChanged(4f)
        recognizer.triggerOnResults(results("hello"))
        // An error that comes after a final result brings no error callback, only the single
        // finished.
        recognizer.triggerOnError(SpeechRecognizer.ERROR_NO_MATCH)

        assertEquals(listOf("text hel false", "volume 0.5", "text hello true", "finished"), calls)
    }

    @Test
    fun anErrorBeforeAnyTextAndAMissingRecognizerReportAnError() {
        // With no recognition service installed, start reports an error and then finished straight
        // away.
        SpeechRecognitionController(context).start("en-US", callbacks)
        assertEquals(listOf("error", "finished"), calls)

        calls.clear()
        installRecognitionService()
        SpeechRecognitionController(context).start("en-US", callbacks)
        // ERROR_NO_MATCH before any text counts as an error.
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnError(SpeechRecognizer.ERROR_NO_MATCH)
        assertEquals(listOf("error", "finished"), calls)
    }
}
