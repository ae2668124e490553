/*
 * Wraps the list's scrolling flag as a function that is read fresh on each call.
 */
package com.dalroza.zenora.feature.profile

import androidx.compose.foundation.lazy.LazyListState

internal class ScrollInProgressProvider(private val listState: LazyListState) : () -> Boolean {

    override operator fun invoke(): Boolean = listState.isScrollInProgress
}
