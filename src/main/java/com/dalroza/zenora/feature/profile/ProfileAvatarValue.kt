/*
 * Draws the current profile's avatar as a 48 dp circle through the app-wide image manager, with
 * the bundled avatar drawable as its placeholder; the avatar row of the edit page uses it as its
 * value.
 */
package com.dalroza.zenora.feature.profile

import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp

import com.dalroza.zenora.AppServices
import com.dalroza.zenora.R
import com.dalroza.zenora.core.image.RemoteImage
import com.dalroza.zenora.core.user.UserProfile

/**
 * Reading user.value here ties recomposition to the holder, and ContentScale.Crop fills the whole
 * circle by trimming the longer side.
 */
@Composable
internal fun ProfileAvatarValue(
    user: MutableState<UserProfile?>,
) {
    // 192 px covers the 48 dp avatar at up to 4x screen density. contentDescription is null, so
    // accessibility services skip the image.
    RemoteImage(
        imageManager = AppServices.imageManager,
        url = user.value?.avatarUrl,
        placeholder = R.drawable.profile_avatar,
        contentDescription = null,
        modifier = Modifier
            .size(48.dp)
            .clip(CircleShape),
        contentScale = ContentScale.Crop,
        targetDecodeWidthPx = 192,
        targetDecodeHeightPx = 192,
    )
}
