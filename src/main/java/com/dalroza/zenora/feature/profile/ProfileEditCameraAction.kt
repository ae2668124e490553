/*
 * Turns a launcher that takes no input and returns an optional Bitmap into a no-argument action.
 */
package com.dalroza.zenora.feature.profile

import android.graphics.Bitmap

import androidx.activity.compose.ManagedActivityResultLauncher

internal class ProfileEditCameraAction(
    private val camera: ManagedActivityResultLauncher<Void?, Bitmap?>
) : () -> Unit {
    override fun invoke() {
        camera.launch(null)
    }
}
