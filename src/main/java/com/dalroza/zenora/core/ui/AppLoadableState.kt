/*
 * Models a load result as one of four states: loading, empty, content holding a value, or failed
 * with an error.
 */
package com.dalroza.zenora.core.ui

sealed interface AppLoadableState<out T> {
    data object Loading : AppLoadableState<Nothing>
    data object Empty : AppLoadableState<Nothing>
    data class Content<out T>(val value: T) : AppLoadableState<T>
    data class Failed(val error: Throwable) : AppLoadableState<Nothing>
}
