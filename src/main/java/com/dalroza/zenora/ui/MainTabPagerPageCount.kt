/*
 * Returns a constant page count of 3 on every call.
 */
package com.dalroza.zenora.ui

internal object MainTabPagerPageCount : () -> Int {
    override operator fun invoke(): Int = 3
}
