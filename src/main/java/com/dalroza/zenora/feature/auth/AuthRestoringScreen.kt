package com.dalroza.zenora.feature.auth

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.dalroza.zenora.R
import com.dalroza.zenora.core.ui.AppLoadingOverlay

/**
 * Shown by the root while a stored session is restored, and while a signed-in user waits for the
 * review-mode lookup, so no signed-out or signed-in screen flashes before the state is known.
 */
@Composable
fun AuthRestoringScreen() {
    AppLoadingOverlay(
        visible = true,
        message = stringResource(R.string.auth_restoring),
    )
}
