/*
 * Sets the hosting activity's window to resize for the soft keyboard while the calling composable
 * is in the composition, and restores the earlier mode when it leaves. The activity is found by
 * unwrapping the composition's context.
 */
package com.dalroza.zenora.core.ui

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.view.WindowManager
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.ui.platform.LocalContext

@Composable
fun WindowSoftInputResizeEffect() {
    val activity = LocalContext.current.findActivity()

    DisposableEffect(activity) {
        // The old mode is captured before it is overwritten so onDispose can restore it. With no
        // activity, nothing is changed or restored.
        val originalMode = activity?.window?.attributes?.softInputMode
        activity?.window?.setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE,
        )

        onDispose {
            originalMode?.let { mode -> activity?.window?.setSoftInputMode(mode) }
        }
    }
}

private fun Context.findActivity(): Activity? {
    var context = this
    // Follows ContextWrapper base contexts until an Activity appears. Returns null at the first
    // context that is not a wrapper.
    while (context !is Activity) {
        val wrapper = context as? ContextWrapper ?: return null
        context = wrapper.baseContext
    }
    return context
}
