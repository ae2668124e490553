/*
 * The first call to consumeShouldShow returns true and every later call returns false, even when
 * calls are concurrent.
 */
package com.dalroza.zenora.core.ui

import java.util.concurrent.atomic.AtomicBoolean

object AppSplashSession {
    private val consumed = AtomicBoolean(false)

    fun consumeShouldShow(): Boolean = consumed.compareAndSet(false, true)
}
