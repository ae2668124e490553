/*
 * Handles a daily inspiration result. On success it stores the value; on failure it leaves the
 * stored value unchanged. Either way it then calls sutraHomeFinish with the shared pending counter
 * and loading flag.
 */
package com.dalroza.zenora.feature.sutra

import androidx.compose.runtime.MutableState
import kotlin.jvm.internal.Ref

internal class SutraHomeDailyCallback(
    private val daily: MutableState<ScriptureDailyInspiration?>,
    private val pending: Ref.IntRef,
    private val loading: MutableState<Boolean>,
) : (Result<ScriptureDailyInspiration>) -> Unit {
    override fun invoke(result: Result<ScriptureDailyInspiration>) {
        if (result.isSuccess) {
            daily.value = result.getOrThrow()
        }
        sutraHomeFinish(pending, loading)
    }
}
