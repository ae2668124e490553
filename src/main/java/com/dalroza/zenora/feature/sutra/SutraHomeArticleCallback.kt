/*
 * Handles an article result. On success it stores the article; on failure it leaves the stored
 * value unchanged. Either way it then calls sutraHomeFinish with the shared pending counter and
 * loading flag.
 */
package com.dalroza.zenora.feature.sutra

import androidx.compose.runtime.MutableState
import kotlin.jvm.internal.Ref

internal class SutraHomeArticleCallback(
    private val article: MutableState<ScriptureArticle?>,
    private val pending: Ref.IntRef,
    private val loading: MutableState<Boolean>,
) : (Result<ScriptureArticle>) -> Unit {
    override fun invoke(result: Result<ScriptureArticle>) {
        if (result.isSuccess) {
            article.value = result.getOrThrow()
        }
        sutraHomeFinish(pending, loading)
    }
}
