/*
 * Holds listening state, input level and the actions that control recognition.
 */
package com.dalroza.zenora.core.speech

data class SpeechInputSession(
    val isListening: Boolean,
    val level: Float,
    val start: () -> Unit,
    val stop: () -> Unit,
    val cancel: () -> Unit,
)
