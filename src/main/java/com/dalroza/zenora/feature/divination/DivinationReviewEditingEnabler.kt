/*
 * Builds a handler that enters edit mode by setting the shared editing flag to true.
 */
package com.dalroza.zenora.feature.divination

import androidx.compose.runtime.MutableState

internal fun DivinationReviewEditingEnabler(
    editing: MutableState<Boolean>,
): () -> Unit =
    { editing.value = true }
