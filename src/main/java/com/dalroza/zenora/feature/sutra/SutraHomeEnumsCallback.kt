/*
 * Handles an enums result. On success it stores the enums; on any exception it sets the shared
 * failed flag. Both outcomes then call sutraHomeFinish with the pending counter and loading flag.
 */
package com.dalroza.zenora.feature.sutra

import androidx.compose.runtime.MutableState
import kotlin.jvm.internal.Ref

internal class SutraHomeEnumsCallback(
    private val enums: MutableState<ScriptureEnums?>,
    private val failed: MutableState<Boolean>,
    private val pending: Ref.IntRef,
    private val loading: MutableState<Boolean>,
) : (Result<ScriptureEnums>) -> Unit {
    override fun invoke(result: Result<ScriptureEnums>) {
        if (result.isSuccess) {
            enums.value = result.getOrThrow()
        }
        // This only ever sets the flag to true, so a failure stays marked after later successes.
        if (result.exceptionOrNull() != null) {
            failed.value = true
        }
        sutraHomeFinish(pending, loading)
    }
}
