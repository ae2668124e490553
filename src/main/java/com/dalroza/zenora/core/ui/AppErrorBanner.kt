/*
 * Shows an error message with a retry action by passing the message, title and handler into
 * AppSnackbar.
 */
package com.dalroza.zenora.core.ui

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

@Composable
fun AppErrorBanner(
    message: String,
    retryTitle: String,
    onRetry: () -> Unit,
    modifier: Modifier = Modifier
) {
    AppSnackbar(
        message = message,
        actionTitle = retryTitle,
        onAction = onRetry,
        modifier = modifier
    )
}
