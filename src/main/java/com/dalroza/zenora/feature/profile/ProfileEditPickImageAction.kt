/*
 * Opens the system photo picker limited to images, wrapped as a no-argument action for a button.
 * The picked Uri, or null on cancel, arrives in the launcher's own result callback.
 */
package com.dalroza.zenora.feature.profile

import android.net.Uri

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts

internal class ProfileEditPickImageAction(
    private val picker: ManagedActivityResultLauncher<PickVisualMediaRequest, Uri?>
) : () -> Unit {
    override fun invoke() {
        picker.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
    }
}
