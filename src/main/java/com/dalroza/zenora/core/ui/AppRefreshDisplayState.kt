/*
 * Names the three stages of a pull-to-refresh indicator.
 */
package com.dalroza.zenora.core.ui

enum class AppRefreshDisplayState {
    Pulling,
    Ready,
    Refreshing,
}
