/*
 * Declares two composables for debug tooling: a toolbox screen taking the current API environment
 * plus back and selection callbacks, and a floating entry.
 */
package com.dalroza.zenora.core.debugsupport

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.dalroza.zenora.core.networking.APIEnvironment

@Composable
fun DebugToolboxScreen(
    currentEnvironment: APIEnvironment,
    onBack: () -> Unit,
    onEnvironmentSelected: (APIEnvironment) -> Unit,
    modifier: Modifier = Modifier,
) {
}

@Composable
fun DebugFloatingEntry(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
}
