package com.dalroza.zenora.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController
import com.dalroza.zenora.feature.today.TodayWallpaperPreviewScreen

/**
 * Destination body for the wallpaper preview. It shows the URL that the Today tab stored before
 * navigating here; with none stored, nothing is drawn. Saving and sharing run in the screen,
 * through AppImageExportService.
 */
@Composable
internal fun WallpaperPreviewContent(
    wallpaperPreviewUrlState: MutableState<String?>,
    navController: NavHostController,
) {
    wallpaperPreviewUrlState.value?.let { imageUrl ->
        TodayWallpaperPreviewScreen(
            imageUrl = imageUrl,
            onBack = { navController.popBackStack() },
        )
    }
}
