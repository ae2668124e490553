/*
 * Shows a bottom sheet about a blessing deity over a dimmed backdrop that dismisses on tap. The
 * public overlay stacks a full-screen translucent scrim under the sheet, and the sheet swallows
 * its own taps so that only taps outside it call onDismiss. The sheet works out each text and the
 * image URL from the optional BlessingDetail. When a field is null or blank it falls back to
 * caller values or string resources. The resolved values then flow into a header row, with a
 * circular avatar and two name lines, and a body card made of two titled sections.
 */
package com.dalroza.zenora.feature.blessing

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalroza.zenora.AppServices
import com.dalroza.zenora.R
import com.dalroza.zenora.core.image.RemoteImage
import com.dalroza.zenora.ui.theme.zenoraSerif

/**
 * Child order in the Box matters: the scrim is drawn first, so the bottom-aligned sheet lies above
 * it and receives taps inside its bounds first. A null detail makes the sheet show only fallback
 * values and resource text.
 */
@Composable
fun BlessingDeityDetailOverlay(
    fallbackName: String,
    fallbackImageUrl: String,
    fallbackAvatarUrl: String?,
    detail: BlessingDetail?,
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Box(modifier = modifier.fillMaxSize()) {
        // This black scrim at 50% alpha covers the whole area, and any tap the sheet does not
        // consume lands here and calls onDismiss.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.Black.copy(alpha = 0.5f))
                .clickable(onClick = onDismiss),
        )
        // navigationBarsPadding lifts the sheet above the system navigation bar, and the sheet is
        // then inset 6 dp on the sides and bottom.
        BlessingDeityDetailSheet(
            fallbackName = fallbackName,
            fallbackImageUrl = fallbackImageUrl,
            fallbackAvatarUrl = fallbackAvatarUrl,
            detail = detail,
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .navigationBarsPadding()
                .padding(start = 6.dp, end = 6.dp, bottom = 6.dp),
        )
    }
}

@Composable
private fun BlessingDeityDetailSheet(
    fallbackName: String,
    fallbackImageUrl: String,
    fallbackAvatarUrl: String?,
    detail: BlessingDetail?,
    modifier: Modifier = Modifier,
) {
    // remember keeps one interaction source across recompositions for the sheet's indication-free
    // clickable.
    val interaction = remember { MutableInteractionSource() }
    // Blank strings count as missing, so a detail name of "  " falls back to fallbackName, and the
    // subtitle, introduction and scene fall back to resources.
    val name = detail?.name?.takeIf(String::isNotBlank) ?: fallbackName
    val sanskrit = detail?.nameSanskrit?.takeIf(String::isNotBlank)
        ?: stringResource(R.string.blessing_result_detail_subtitle)
    val introduction = detail?.introduce?.takeIf(String::isNotBlank)
        ?: stringResource(R.string.blessing_result_detail_introduction_body)
    val scene = detail?.blessingDirections?.takeIf(String::isNotBlank)
        ?: stringResource(R.string.blessing_result_detail_scene_body)
    // The image is chosen in this order: detail avatar, detail image, fallback avatar, then
    // fallbackImageUrl, which is used as-is even if blank. For example, a detail with avatarUrl ""
    // and imageUrl "a" yields "a".
    val imageUrl = detail?.avatarUrl?.takeIf(String::isNotBlank)
        ?: detail?.imageUrl?.takeIf(String::isNotBlank)
        ?: fallbackAvatarUrl?.takeIf(String::isNotBlank)
        ?: fallbackImageUrl

    Surface(
        modifier = modifier
            .fillMaxWidth()
            // Consumes taps on the sheet so they don't reach the dismissing scrim.
            .clickable(
                interactionSource = interaction,
                indication = null,
                onClick = {},
            ),
        shape = RoundedCornerShape(34.dp),
        color = Color(0xFFF5F5F5).copy(alpha = 0.6f),
        tonalElevation = 0.dp,
        shadowElevation = 24.dp,
        border = BorderStroke(0.5.dp, Color.White.copy(alpha = 0.55f)),
    ) {
        Column(
            modifier = Modifier.padding(
                start = 22.dp,
                top = 14.dp,
                end = 22.dp,
                bottom = 38.dp,
            ),
        ) {
            // This is a 34×3 dp grey handle bar that is purely visual, because no drag gesture is
            // attached in this sheet.
            Box(
                modifier = Modifier
                    .align(Alignment.CenterHorizontally)
                    .size(width = 34.dp, height = 3.dp)
                    .background(Color(0xFFCFCFCF), RoundedCornerShape(1.5.dp)),
            )
            Row(
                modifier = Modifier
                    .padding(top = 1.dp)
                    .fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start,
            ) {
                // A corner radius of 26.5 dp is half the 53 dp size, so this surface and the
                // avatar inside it render as a circle.
                Surface(
                    modifier = Modifier.size(53.dp),
                    shape = RoundedCornerShape(26.5.dp),
                    color = Color.White.copy(alpha = 0.76f),
                ) {
                    BlessingDeityDetailSheetAvatar(imageUrl = imageUrl)
                }
                Column(modifier = Modifier.padding(start = 6.dp)) {
                    // The name is blank here only when both the detail name and fallbackName are
                    // blank, and then the generic title resource is shown instead.
                    Text(
                        text = name.takeIf(String::isNotBlank)
                            ?: stringResource(R.string.blessing_result_detail_title),
                        color = Color.Black.copy(alpha = 0.65f),
                        fontSize = 16.sp,
                        fontWeight = FontWeight.SemiBold,
                        fontFamily = zenoraSerif,
                    )
                    Text(
                        text = sanskrit,
                        color = Color.Black.copy(alpha = 0.46f),
                        fontSize = 12.sp,
                        fontFamily = zenoraSerif,
                    )
                }
            }
            Surface(
                modifier = Modifier
                    .padding(top = 13.dp)
                    .fillMaxWidth(),
                shape = RoundedCornerShape(16.dp),
                color = Color.White.copy(alpha = 0.76f),
            ) {
                BlessingDeityDetailSheetBody(
                    introduction = introduction,
                    scene = scene,
                )
            }
        }
    }
}

/**
 * Renders one section as a decorative icon beside a title and a body text.
 */
@Composable
private fun BlessingDetailSection(title: String, body: String) {
    Row(
        horizontalArrangement = Arrangement.spacedBy(5.dp),
        verticalAlignment = Alignment.Top,
    ) {
        Image(
            painter = painterResource(R.drawable.blessing_deity_detail_section_icon),
            contentDescription = null,
            modifier = Modifier
                .padding(top = 4.dp)
                .size(width = 13.dp, height = 16.dp),
        )
        // weight(1f) gives the text column all the width left after the icon and spacing, so a
        // long body wraps instead of overflowing the row.
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = title,
                color = Color.Black.copy(alpha = 0.56f),
                fontSize = 16.sp,
                fontWeight = FontWeight.SemiBold,
                fontFamily = zenoraSerif,
            )
            Text(
                text = body,
                modifier = Modifier.padding(top = 5.dp),
                color = Color.Black.copy(alpha = 0.46f),
                fontSize = 12.sp,
                fontFamily = zenoraSerif,
                lineHeight = 18.sp,
            )
        }
    }
}

/**
 * Loads imageUrl through the shared AppServices image manager, with the bundled avatar drawable as
 * placeholder, filling the enclosing circular surface.
 */
@Composable
private fun BlessingDeityDetailSheetAvatar(imageUrl: String) {
    RemoteImage(
        imageManager = AppServices.imageManager,
        url = imageUrl,
        placeholder = R.drawable.blessing_deity_detail_avatar,
        contentDescription = null,
        modifier = Modifier.fillMaxSize(),
    )
}

/**
 * Lays out the introduction section above the scene section, 18 dp apart, with each section's
 * title taken from string resources and its body already resolved by the caller.
 */
@Composable
private fun BlessingDeityDetailSheetBody(introduction: String, scene: String) {
    Column(
        modifier = Modifier.padding(horizontal = 16.dp, vertical = 18.dp),
        verticalArrangement = Arrangement.spacedBy(18.dp),
    ) {
        BlessingDetailSection(stringResource(R.string.blessing_result_detail_introduction_title), introduction)
        BlessingDetailSection(stringResource(R.string.blessing_result_detail_scene_title), scene)
    }
}
