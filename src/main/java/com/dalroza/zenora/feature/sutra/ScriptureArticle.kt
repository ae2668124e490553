/*
 * Immutable value holding an article's code, title and its content blocks in list order.
 */
package com.dalroza.zenora.feature.sutra

data class ScriptureArticle(
    val articleCode: String,
    val title: String,
    val blocks: List<ScriptureArticleBlock>,
)
