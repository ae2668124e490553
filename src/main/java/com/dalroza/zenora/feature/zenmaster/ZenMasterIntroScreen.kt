/*
 * Shows a full-screen introduction to Nora and hands control back through onEnterChat when the
 * start button is tapped. A cropped background image fills the whole screen. A centered column of
 * icon, title, subtitle, body and button sits on top of it. The screen holds no state, so the
 * caller decides what entering the chat means.
 */
package com.dalroza.zenora.feature.zenmaster

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalroza.zenora.R
import com.dalroza.zenora.ui.theme.ZenoraSerif
import com.dalroza.zenora.ui.theme.ZenoraTextPrimary
import com.dalroza.zenora.ui.theme.ZenoraTextSecondary

/** The first-visit page that introduces Nora; its one button enters the chat. */
@Composable
fun ZenMasterIntroScreen(onEnterChat: () -> Unit, modifier: Modifier = Modifier) {
    // The Box stacks its children, so the background image is drawn first and the content column
    // is laid over it.
    Box(modifier.fillMaxSize()) {
        // The image is decorative, so its null description keeps it out of screen readers. Crop
        // scales it to cover the whole screen, trimming edges rather than leaving bars on screens
        // of other aspect ratios.
        Image(
            painter = painterResource(R.drawable.zen_master_intro_background),
            contentDescription = null,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop,
        )
        // The system bar paddings keep the content clear of the status and navigation bars even
        // though the background runs beneath them. spacedBy with CenterVertically puts 16dp
        // between children and centers the whole group vertically instead of pinning it to the
        // top.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .statusBarsPadding()
                .navigationBarsPadding()
                .padding(horizontal = 28.dp, vertical = 32.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(16.dp, Alignment.CenterVertically),
        ) {
            // Clipping to CircleShape turns the 96dp square icon into a round badge.
            Image(
                painter = painterResource(R.drawable.wisdom_chat_icon),
                contentDescription = null,
                modifier = Modifier.size(96.dp).clip(CircleShape),
            )
            // The title, subtitle and body all use the serif theme font. Only the body sets
            // TextAlign.Center, because it is the only text expected to wrap onto several lines.
            Text(
                text = stringResource(R.string.zen_master_intro_title),
                color = ZenoraTextPrimary,
                fontSize = 28.sp,
                fontWeight = FontWeight.SemiBold,
                fontFamily = ZenoraSerif,
            )
            Text(
                text = stringResource(R.string.zen_master_intro_subtitle),
                color = ZenoraTextSecondary,
                fontSize = 16.sp,
                fontFamily = ZenoraSerif,
            )
            // The 24sp line height on 15sp text gives the multi-line body extra line spacing.
            Text(
                text = stringResource(R.string.zen_master_intro_body),
                color = ZenoraTextPrimary,
                fontSize = 15.sp,
                lineHeight = 24.sp,
                fontFamily = ZenoraSerif,
                textAlign = TextAlign.Center,
            )
            // The top padding comes before the size modifiers, so it adds to the column's 16dp
            // spacing and leaves 32dp above the button. The 25dp corners are half of the 50dp
            // height, which gives the button fully round ends. Clip comes before background and
            // clickable so that both the fill and the press ripple follow the pill shape.
            // Role.Button lets accessibility services announce the Box as a button.
            Box(
                modifier = Modifier
                    .padding(top = 16.dp)
                    .fillMaxWidth()
                    .height(50.dp)
                    .clip(RoundedCornerShape(25.dp))
                    .background(Color(0xFF2F2F2F))
                    .clickable(role = Role.Button, onClick = onEnterChat),
                contentAlignment = Alignment.Center,
            ) {
                // The white label is centered inside the dark pill by the Box's contentAlignment.
                Text(
                    text = stringResource(R.string.zen_master_intro_start),
                    color = Color.White,
                    fontSize = 16.sp,
                    fontFamily = ZenoraSerif,
                )
            }
        }
    }
}
