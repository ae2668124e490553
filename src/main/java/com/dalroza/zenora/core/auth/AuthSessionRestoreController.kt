/*
 * Runs a session restore at most once per instance and arms a 35-second timeout on the handler.
 * Whichever comes first, the restore's completion or the timeout, sets finished, and only the
 * timeout asks the manager to fail the restore.
 */
package com.dalroza.zenora.core.auth

import android.os.Handler
import android.os.Looper

class AuthSessionRestoreController(
    private val sessionManager: AuthSessionManager,
    private val handler: Handler = Handler(Looper.getMainLooper())
) {

    private var started = false
    private var finished = false

    private val timeout = Runnable {
        if (finished) return@Runnable
        finished = true
        sessionManager.failRestoringSessionIfNeeded()
    }

    fun restoreSessionIfNeeded() {
        // started never resets, so later calls return here and arm no second restore or timeout.
        if (started) return
        started = true
        handler.postDelayed(timeout, restoreTimeoutMillis)
        sessionManager.restoreSessionIfPossible {
            finished = true
            handler.removeCallbacks(timeout)
        }
    }

    companion object {
        const val restoreTimeoutMillis: Long = 35_000
    }
}
