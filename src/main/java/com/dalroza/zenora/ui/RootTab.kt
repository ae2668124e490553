/*
 * Tab description that pairs a title with an icon, both held as Int values.
 */
package com.dalroza.zenora.ui

internal data class RootTab(val title: Int, val icon: Int)
