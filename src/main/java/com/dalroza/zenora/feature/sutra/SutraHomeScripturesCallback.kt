/*
 * Handles a scripture page result. On success it stores only the page's item list; on failure it
 * sets the shared failed flag. It then calls sutraHomeFinish with the pending counter and loading
 * flag.
 */
package com.dalroza.zenora.feature.sutra

import androidx.compose.runtime.MutableState
import kotlin.jvm.internal.Ref

internal class SutraHomeScripturesCallback(
    private val scriptures: MutableState<List<ScriptureListItem>>,
    private val failed: MutableState<Boolean>,
    private val pending: Ref.IntRef,
    private val loading: MutableState<Boolean>,
) : (Result<ScriptureListPage>) -> Unit {
    override fun invoke(result: Result<ScriptureListPage>) {
        if (result.isSuccess) {
            scriptures.value = result.getOrThrow().list
        }
        // The failed flag is only ever set here, never cleared.
        if (result.exceptionOrNull() != null) {
            failed.value = true
        }
        sutraHomeFinish(pending, loading)
    }
}
