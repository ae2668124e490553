/*
 * Holds process-wide services behind lateinit properties that only this object can assign.
 * initialize builds them once, in dependency order: the debug environment store's current value
 * sets the global API override and seeds the auth session manager, the restore controller wraps
 * that manager, and analytics is wired last because it reads the auth and language managers.
 * Reading any property before initialize throws UninitializedPropertyAccessException.
 */
package com.dalroza.zenora

import android.content.Context
import com.dalroza.zenora.core.analytics.AnalyticsService
import com.dalroza.zenora.core.auth.AuthSessionManager
import com.dalroza.zenora.core.auth.AuthSessionRestoreController
import com.dalroza.zenora.core.debugsupport.DebugEnvironmentStore
import com.dalroza.zenora.core.image.AppImageManager
import com.dalroza.zenora.core.localization.AppLanguageManager
import com.dalroza.zenora.core.networking.APICancellable
import com.dalroza.zenora.core.networking.APIEnvironment

/** Process-wide shared services. */
object AppServices {
    lateinit var languageManager: AppLanguageManager
        private set

    lateinit var authSessionManager: AuthSessionManager
        private set

    lateinit var debugEnvironmentStore: DebugEnvironmentStore
        private set

    lateinit var authSessionRestoreController: AuthSessionRestoreController
        private set

    lateinit var imageManager: AppImageManager
        private set

    private var analyticsAuthListener: APICancellable? = null

    /** Initializes process-wide services once, using the application context. */
    fun initialize(context: Context) {
        // The guard makes repeat calls from the application and the activity's attachBaseContext a
        // no-op. It tests authSessionManager, which is assigned after two other services, so if an
        // earlier step threw, the next call starts over.
        if (::authSessionManager.isInitialized) return

        val appContext = context.applicationContext
        languageManager = AppLanguageManager(appContext)
        debugEnvironmentStore = DebugEnvironmentStore(appContext)
        APIEnvironment.setDebugOverride(debugEnvironmentStore.current)
        authSessionManager = AuthSessionManager.create(appContext, debugEnvironmentStore.current)
        authSessionRestoreController = AuthSessionRestoreController(authSessionManager)
        imageManager = AppImageManager(appContext)
        configureAnalytics(appContext)
    }

    /** Switching the debug API environment is not supported in this build; always returns false. */
    fun switchDebugEnvironment(context: Context, environment: APIEnvironment): Boolean {
        return false
    }

    private fun configureAnalytics(context: Context) {
        // The providers are lambdas that AnalyticsService calls later, so each call sees the
        // current user rather than a startup snapshot; with no user, the id is null and membership
        // is false.
        AnalyticsService.configure(
            context = context,
            identityProvider = {
                val user = authSessionManager.currentUser
                AnalyticsService.Identity(
                    anonymousUserId = user?.id,
                    isLoggedIn = authSessionManager.isAuthenticated,
                    isMember = user?.isMember ?: false
                )
            },
            languageProvider = { languageManager.requestLanguageTag() }
        )

        // Re-sync the analytics identity whenever the auth session state changes.
        analyticsAuthListener?.cancel()
        // The handle is kept so that a second configuration cancels the earlier listener instead
        // of stacking duplicate syncs.
        analyticsAuthListener = authSessionManager.addStateListener {
            AnalyticsService.syncUserIdentity()
        }
    }
}
