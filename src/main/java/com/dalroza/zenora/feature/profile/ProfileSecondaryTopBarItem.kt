/*
 * Renders ZenoraTopBar as a lazy-list item with the given title and back callback, so the bar
 * scrolls with the list content.
 */
package com.dalroza.zenora.feature.profile

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.dalroza.zenora.R
import com.dalroza.zenora.core.designsystem.ZenoraTopBar

import kotlin.Unit

/**
 * The title is shown as given; only the back label is looked up from resources.
 */
internal class ProfileSecondaryTopBarItem(
    private val onBack: () -> Unit,
    private val title: String
) {
    @Composable
    fun LazyItemScope.Content() {
        // The localized back label describes the back button, which onBack is wired to.
        ZenoraTopBar(
            backContentDescription = stringResource(R.string.profile_settings_back),
            onBack = onBack,
            title = title,
        )
    }
}
