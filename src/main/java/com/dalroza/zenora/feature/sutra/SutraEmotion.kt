package com.dalroza.zenora.feature.sutra

import androidx.annotation.StringRes
import com.dalroza.zenora.R

/**
 * titleRes and detailRes are Android string resource IDs, not text.
 */
data class SutraEmotion(
    val value: String,
    @param:StringRes val titleRes: Int,
    @param:StringRes val detailRes: Int,
)

/**
 * The feelings the context tab offers, in display order. Each value is one that
 * AppDestination.SutraRecallResult accepts and the recall endpoint matches.
 */
internal val SutraEmotions: List<SutraEmotion> = listOf(
    SutraEmotion("stress", R.string.sutra_emotion_stress, R.string.sutra_emotion_stress_detail),
    SutraEmotion("sadness", R.string.sutra_emotion_sadness, R.string.sutra_emotion_sadness_detail),
    SutraEmotion("grief", R.string.sutra_emotion_grief, R.string.sutra_emotion_grief_detail),
    SutraEmotion("anger", R.string.sutra_emotion_anger, R.string.sutra_emotion_anger_detail),
    SutraEmotion("overthinking", R.string.sutra_emotion_overthinking, R.string.sutra_emotion_overthinking_detail),
    SutraEmotion("confusion", R.string.sutra_emotion_confusion, R.string.sutra_emotion_confusion_detail),
)
