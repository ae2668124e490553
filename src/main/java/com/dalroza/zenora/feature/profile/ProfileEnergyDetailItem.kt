/*
 * Lays out the header of the energy detail list as one full-width, centered column. From top to
 * bottom it shows the title, the subtitle, the illustration from the visual, and then the core
 * element's name and traits. elementTitle and elementTraits map loadedProfile.coreElement to
 * string resource ids, which are resolved here. Every text uses the serif family and the primary
 * text colour at 80% alpha.
 */
package com.dalroza.zenora.feature.profile

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalroza.zenora.R
import com.dalroza.zenora.feature.profile.data.EnergyProfile
import com.dalroza.zenora.ui.theme.zenoraSerif
import com.dalroza.zenora.ui.theme.zenoraTextPrimary

internal class ProfileEnergyDetailItem(
    private val visual: EnergyDetailVisual,
    private val loadedProfile: EnergyProfile,
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        // The top padding adds up to 57dp (17 + 40). The other sums below add up the same way: the
        // 30 + 8 before the illustration gives 38dp.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 17.dp + 40.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(
                text = stringResource(R.string.profile_energy_detail_title),
                color = zenoraTextPrimary.copy(alpha = 0.8f),
                fontSize = 28.sp,
                fontFamily = zenoraSerif,
                fontWeight = FontWeight.SemiBold,
                textAlign = TextAlign.Center,
            )
            // The 20dp side insets keep the centered, wrapped subtitle away from the edges. The
            // 24sp line height on 16sp text spaces out its lines.
            Text(
                text = stringResource(R.string.profile_energy_detail_subtitle),
                modifier = Modifier.padding(start = 20.dp, top = 1.dp + 4.dp, end = 20.dp),
                color = zenoraTextPrimary.copy(alpha = 0.8f),
                fontSize = 16.sp,
                fontFamily = zenoraSerif,
                textAlign = TextAlign.Center,
                lineHeight = 24.sp,
            )
            // The illustration has a null content description, so accessibility services skip it.
            // Fit scales it to fit inside the 308×231dp box without cropping and keeps its aspect
            // ratio.
            Image(
                painter = painterResource(visual.illustration),
                contentDescription = null,
                modifier = Modifier
                    .padding(top = 30.dp + 8.dp)
                    .size(width = 308.dp, height = 231.dp),
                contentScale = ContentScale.Fit,
            )
            // The element name sits directly under the illustration, with no top gap.
            Text(
                text = stringResource(elementTitle(loadedProfile.coreElement)),
                modifier = Modifier.padding(top = 0.dp),
                color = zenoraTextPrimary.copy(alpha = 0.8f),
                fontSize = 18.sp,
                fontFamily = zenoraSerif,
                fontWeight = FontWeight.Medium,
            )
            // The traits text gets a 4dp top gap and the same 20dp side insets and centering as
            // the subtitle.
            Text(
                text = stringResource(elementTraits(loadedProfile.coreElement)),
                modifier = Modifier.padding(start = 20.dp, top = 1.dp + 3.dp, end = 20.dp),
                color = zenoraTextPrimary.copy(alpha = 0.8f),
                fontSize = 14.sp,
                fontFamily = zenoraSerif,
                textAlign = TextAlign.Center,
            )
        }
    }
}
