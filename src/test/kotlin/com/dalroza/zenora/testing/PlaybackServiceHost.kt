package com.dalroza.zenora.testing

import android.app.Application
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.dalroza.zenora.core.media.MeditationPlaybackService
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import java.time.Duration

/**
 * Plays the system's part for the meditation playback service: Robolectric only records the
 * service intents that the app sends, so this runs them on one service, as Android would.
 */
class PlaybackServiceHost {
    private val application = ApplicationProvider.getApplicationContext<Application>()
    var service: ServiceController<MeditationPlaybackService>? = null
        private set
    private var startId = 0

    /** Delivers the recorded stop and start commands, and ends a service that stopped itself. */
    fun deliver() {
        val shadow = shadowOf(application)
        if (shadow.nextStoppedService != null || service?.let { shadowOf(it.get()).isStoppedBySelf } == true) {
            service?.destroy()
            service = null
        }
        while (true) {
            val intent = shadow.nextStartedService ?: break
            val running = service ?: Robolectric.buildService(MeditationPlaybackService::class.java, intent).create()
            service = running.withIntent(intent).startCommand(0, ++startId)
        }
    }

    /** Lets [millis] of device time pass (the service's clock and its players), in steps. */
    fun advance(millis: Long) {
        repeat((millis / 250).toInt()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250))
            deliver()
        }
    }
}
