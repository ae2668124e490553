/*
 * Renders the secondary "home" link as plain tappable text in a lazy list item and calls onHome
 * when it is tapped.
 */
package com.dalroza.zenora.feature.meditation

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.dalroza.zenora.R
import com.dalroza.zenora.ui.theme.zenoraSerif
import com.dalroza.zenora.ui.theme.zenoraTextSecondary

internal class HomeButtonItem(
    private val onHome: () -> Unit
) {
    @Composable
    fun invoke(item: LazyItemScope) {
        // The first padding sits outside clickable, so the 14dp top gap is not tappable. The inner
        // 16dp by 8dp padding lies inside it and enlarges the touch area around the text.
        Text(
            text = stringResource(R.string.meditation_completion_home),
            modifier = Modifier
                .padding(top = 14.dp)
                .clickable(onClick = onHome)
                .padding(horizontal = 16.dp, vertical = 8.dp),
            color = zenoraTextSecondary,
            fontSize = 14.sp,
            fontFamily = zenoraSerif
        )
    }
}
