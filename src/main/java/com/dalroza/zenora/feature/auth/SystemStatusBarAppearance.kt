/*
 * Sets light or dark icons on both system bars of the hosting window, and clears the navigation
 * bar color and, from API 29, its contrast enforcement.
 */
package com.dalroza.zenora.feature.auth

import android.app.Activity
import android.os.Build
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.ui.platform.LocalView
import androidx.core.view.WindowCompat

@Composable
fun SystemStatusBarAppearance(darkIcons: Boolean) {
    val view = LocalView.current

    // The effect runs again whenever the view or darkIcons changes, so the bars follow the latest
    // value.
    DisposableEffect(view, darkIcons) {
        // Outside an Activity context the window is null and nothing is changed.
        val pageWindow = (view.context as? Activity)?.window
        val controller = pageWindow?.let { WindowCompat.getInsetsController(it, view) }
        controller?.isAppearanceLightStatusBars = darkIcons
        controller?.isAppearanceLightNavigationBars = darkIcons
        if (pageWindow != null) {
            @Suppress("DEPRECATION")
            run {
                pageWindow.navigationBarColor = 0
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                pageWindow.isNavigationBarContrastEnforced = false
            }
        }
        onDispose { }
    }
}
