/*
 * Hosts the profile settings screen and connects each of its actions to app services, local
 * Compose state and navigation. Account deletion is the one asynchronous flow.
 * performDeleteAccount sets a pending flag and stores the returned cancellable handle. The
 * request's completion callback then clears the flag and records any failure for the retry banner.
 * The loading overlay and error banner read the same state holders that the delete routine writes,
 * and a disposal effect cancels any stored request when the screen leaves composition.
 */
package com.dalroza.zenora.ui

import android.content.Context

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.dalroza.zenora.AppServices
import com.dalroza.zenora.R
import com.dalroza.zenora.core.analytics.AnalyticsPrivacyController
import com.dalroza.zenora.core.auth.AuthSessionManager
import com.dalroza.zenora.core.localization.AppLanguage
import com.dalroza.zenora.core.navigation.AppDestination
import com.dalroza.zenora.core.networking.APICancellable
import com.dalroza.zenora.core.ui.AppErrorBanner
import com.dalroza.zenora.core.ui.AppLoadingOverlay
import com.dalroza.zenora.feature.profile.ProfileSettingsScreen

@Composable
internal fun ProfileSettingsContent(
    context: Context,
    navController: NavHostController,
    sessionManager: AuthSessionManager,
) {
        // Saveable so the logout and failed flags survive configuration changes, keeping the
        // overlay and banner consistent after rotation.
        val loggingOut = rememberSaveable { mutableStateOf(false) }
        // Plain remember: the deletion request is cancelled on dispose, so its pending flag must
        // not outlive it.
        val deletingAccount = remember { mutableStateOf(false) }
        // Drives the error banner; it is cleared at the start of each attempt, so a retry hides
        // the old error until the new result arrives.
        val deleteFailed = rememberSaveable { mutableStateOf(false) }
        // Holds the handle of the most recent deletion request so the disposal effect can cancel
        // it.
        val deletingCancellable = remember { mutableStateOf<APICancellable?>(null) }
        // Read once on first composition; only the clear-cache action refreshes it afterwards.
        val diskCacheSize = remember { mutableLongStateOf(AppServices.imageManager.diskCacheSizeInBytes()) }
        // Local copy of the stored analytics preference; the toggle writes the preference and this
        // state together so the switch updates at once.
        val analyticsEnabledState = remember { mutableStateOf(AnalyticsPrivacyController.isAnalyticsEnabled(context)) }

        // Cancel a pending account deletion when the screen leaves composition.
        DisposableEffect(Unit) {
            onDispose {
                deletingCancellable.value?.cancel()
            }
        }

        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.TopStart,
        ) {
            // Each AppLanguage case maps to its display string; because the when is used as an
            // expression, it must cover every case.
            val currentLanguage = AppServices.languageManager.getCurrentLanguage()
            val languageLabel = stringResource(
                when (currentLanguage) {
                    AppLanguage.System -> R.string.language_system
                    AppLanguage.English -> R.string.language_english
                    AppLanguage.SimplifiedChinese -> R.string.language_simplified_chinese
                    AppLanguage.TraditionalChinese -> R.string.language_traditional_chinese
                },
            )

            ProfileSettingsScreen(
                onBack = { navController.popBackStack() },
                onLogoutClick = logoutAction(sessionManager, loggingOut),
                isLoggingOut = loggingOut.value,
                imageCacheDiskSizeBytes = diskCacheSize.longValue,
                onClearImageCache = {
                    AppServices.imageManager.clearDiskCache()
                    diskCacheSize.longValue = AppServices.imageManager.diskCacheSizeInBytes()
                },
                onOpenPrivacyPolicy = openPrivacyAction(context),
                onOpenEulaPolicy = openTermsAction(context),
                analyticsEnabled = analyticsEnabledState.value,
                onAnalyticsEnabledChange = { enabled ->
                    AnalyticsPrivacyController.setAnalyticsEnabled(context, enabled)
                    analyticsEnabledState.value = enabled
                },
                onChangeLanguage = { navController.navigate(AppDestination.ProfileLanguageSettings.route) },
                contactSupportEmail = SendFeedbackEmailAction(this, context),
                onDeleteAccount = { performDeleteAccount(sessionManager, deletingAccount, deleteFailed, deletingCancellable) },
                currentLanguageLabel = languageLabel,
            )

            // Shown only after a finished attempt reported failure; retry reuses the same routine
            // and state holders as the delete action.
            if (deleteFailed.value) {
                AppErrorBanner(
                    message = stringResource(R.string.profile_settings_delete_failed),
                    retryTitle = stringResource(R.string.common_retry),
                    onRetry = { performDeleteAccount(sessionManager, deletingAccount, deleteFailed, deletingCancellable) },
                    modifier = Modifier.padding(horizontal = 20.dp, vertical = 12.dp),
                )
            }

            // Visible while a deletion is pending, and hidden once the completion callback clears
            // the flag.
            AppLoadingOverlay(
                visible = deletingAccount.value,
                message = stringResource(R.string.profile_settings_deleting),
            )
        }
}

/**
 * Starts one account deletion request and records its outcome in the supplied state holders. For
 * example, a tap while deletingAccount is true returns at once, so no second request is sent.
 */
internal fun performDeleteAccount(
    sessionManager: AuthSessionManager,
    deletingAccount: MutableState<Boolean>,
    deleteFailed: MutableState<Boolean>,
    deletingCancellable: MutableState<APICancellable?>,
) {
    if (deletingAccount.value) return
    deletingAccount.value = true
    deleteFailed.value = false
    // The handle is stored as soon as the request starts; the callback clears the pending flag and
    // sets the failure flag from the result.
    deletingCancellable.value = sessionManager.deleteCurrentAccount { result ->
        deletingAccount.value = false
        deleteFailed.value = result.isFailure
    }
}
