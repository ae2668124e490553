package com.dalroza.zenora.testing

import android.os.Looper
import com.dalroza.zenora.AppServices
import com.dalroza.zenora.core.auth.AuthSessionManager
import java.net.ServerSocket
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import stubs.backend.ZenoraBackend

/** The backend replacement for a test process, with the app pointed at it by its setting. */
object TestBackend {
    val backend: ZenoraBackend by lazy {
        ZenoraBackend.start().also { System.setProperty("zenora.apiBaseUrl", it.baseUrl) }
    }

    /** Signs a user in through the app's own session manager with the e-mail code the backend sent. */
    fun signIn(email: String = "tester@example.com", sessions: AuthSessionManager = AppServices.authSessionManager) {
        backend
        var sent: Result<Unit>? = null
        sessions.sendCode(email) { sent = it }
        awaitMain { sent != null }
        sent!!.getOrThrow()
        var signedIn: Result<*>? = null
        sessions.login(email, backend.lastCode(email)!!) { signedIn = it }
        awaitMain { signedIn != null }
        signedIn!!.getOrThrow()
    }

    /** Runs [block] with the API setting at a port where nothing listens, then points it back at the backend. */
    fun withServerUnreachable(block: () -> Unit) {
        System.setProperty("zenora.apiBaseUrl", "http://127.0.0.1:" + ServerSocket(0).use { it.localPort })
        try {
            block()
        } finally {
            System.setProperty("zenora.apiBaseUrl", backend.baseUrl)
        }
    }
}

/** Runs the paused main looper until [done] holds, while the app's network threads work. */
fun awaitMain(timeoutMillis: Long = 10_000, done: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMillis
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        assertTrue("timed out waiting on the main looper", System.currentTimeMillis() < end)
        Thread.sleep(10)
    }
}
