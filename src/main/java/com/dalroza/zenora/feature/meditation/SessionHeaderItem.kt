/*
 * Draws the header row of a lazy-list item: a fixed-size avatar image beside a serif heading
 * formed from a string resource, filled with the subtitle, or with the title when the subtitle is
 * blank or only whitespace.
 */
package com.dalroza.zenora.feature.meditation

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalroza.zenora.R
import com.dalroza.zenora.ui.theme.zenoraSerif
import com.dalroza.zenora.ui.theme.zenoraTextPrimary

@Composable
internal fun LazyItemScope.SessionHeaderItem(session: MeditationArrangedSession) {
    // Items sit 8 dp apart and are centered vertically, so the 36 dp tall avatar and the line of
    // text share one midline.
    Row(
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Decorative image, so there is no content description; its 32 by 36 dp size is fixed.
        Image(
            painter = androidx.compose.ui.res.painterResource(R.drawable.meditation_completion_avatar),
            contentDescription = null,
            modifier = Modifier.size(32.dp, 36.dp)
        )
        // Falls back to the session title when there is no subtitle
        Text(
            text = stringResource(
                R.string.meditation_completion_title,
                if (session.subtitle.isBlank()) session.title else session.subtitle
            ),
            color = zenoraTextPrimary,
            fontSize = 16.sp,
            fontWeight = FontWeight.SemiBold,
            fontFamily = zenoraSerif
        )

    }
}
