/*
 * Runs commands on the Android main thread, directly when already on it and otherwise posted
 * through a main-looper Handler created on first use.
 */
package com.dalroza.zenora.core.networking

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executor

object AndroidMainExecutor : Executor {
    private val handler by lazy { Handler(Looper.getMainLooper()) }

    override fun execute(command: Runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            command.run()
        } else {
            handler.post(command)
        }
    }
}
