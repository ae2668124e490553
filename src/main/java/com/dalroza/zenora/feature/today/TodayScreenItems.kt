/*
 * Builds the Today screen's content as one lazy-list item: greeting and user name, a wallpaper
 * image, a meditation header and card, a daily quote card and two feature entry cards, in that
 * order. The class implements the function type (LazyListScope) -> Unit, so an instance can be
 * passed directly to a lazy column as its content lambda. Screen data comes from the TodayUiState
 * given at construction, and taps go straight to the matching constructor callbacks.
 */
package com.dalroza.zenora.feature.today

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.dalroza.zenora.AppServices
import com.dalroza.zenora.R
import com.dalroza.zenora.core.image.RemoteImage
import com.dalroza.zenora.ui.theme.zenoraTextPrimary
import com.dalroza.zenora.ui.theme.zenoraTextTertiary

internal class TodayScreenItems(
    private val state: TodayUiState,
    private val onMeditationClick: () -> Unit,
    private val onDailyQuoteClick: () -> Unit,
    private val onBlessingClick: () -> Unit,
    private val onDivinationClick: () -> Unit,
    private val onWallpaperClick: ((String) -> Unit)?,
) : (LazyListScope) -> Unit {
    override fun invoke(lazyColumn: LazyListScope) {
        // Everything is emitted inside a single item, so the list treats the whole screen as one
        // entry rather than one entry per section.
        lazyColumn.item {
            Text(text = localizedGreeting(), color = zenoraTextTertiary, fontSize = 14.sp)
            // A null user name falls back to the resource string, but an empty or blank name is
            // shown as it is.
            Text(
                text = state.userName ?: stringResource(R.string.today_user_name),
                color = zenoraTextPrimary,
                maxLines = 1,
                fontSize = 18.sp,
                fontWeight = FontWeight.Medium,
                modifier = Modifier.padding(top = 4.dp),
                overflow = TextOverflow.Ellipsis,
            )
            SectionTitle(
                stringResource(R.string.today_wallpaper_title),
                Modifier.padding(top = 25.dp),
            )
            // The wallpaper is only clickable when a non-blank preview URL is available.
            val wallpaperPreviewUrl = state.wallpaperPreviewUrl?.takeIf { it.isNotBlank() }
            // The image loads state.wallpaperUrl, while a tap passes the separate preview URL. The
            // 1.781915 ratio sets height from width, so a 360dp-wide image is about 202dp tall.
            // Clipping comes before the click modifier, which keeps the ripple inside the rounded
            // corners. If onWallpaperClick is null, the image is still clickable whenever a
            // preview URL exists, but tapping it does nothing.
            RemoteImage(
                imageManager = AppServices.imageManager,
                url = state.wallpaperUrl,
                placeholder = R.drawable.today_wallpaper_background,
                contentDescription = stringResource(R.string.today_wallpaper_title),
                contentScale = ContentScale.Crop,
                modifier = Modifier.padding(top = 12.dp).fillMaxWidth().aspectRatio(1.781915f)
                    .clip(RoundedCornerShape(16.dp))
                    .then(
                        wallpaperPreviewUrl?.let { url ->
                            Modifier.clickable { onWallpaperClick?.invoke(url) }
                        } ?: Modifier
                    ),
            )
            // The header row shows title, separator and duration, each styled as a section title
            // and centred vertically.
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start,
                modifier = Modifier.padding(top = 40.dp),
            ) {
                SectionTitle(stringResource(R.string.today_meditation_title))
                SectionTitle(stringResource(R.string.today_separator), Modifier.padding(horizontal = 8.dp))
                SectionTitle(stringResource(R.string.today_meditation_duration))
            }
            // Missing meditation text becomes empty strings, so the card is still shown when the
            // state has none.
            MeditationCard(
                title = state.meditationTitle ?: "",
                summary = state.meditationSummary ?: "",
                onClick = onMeditationClick,
                modifier = Modifier.padding(top = 12.dp),
            )
            SectionTitle(
                stringResource(R.string.today_daily_quote_title),
                Modifier.padding(top = 40.dp),
            )
            // Copying the element into a local val lets isNullOrBlank's contract smart-cast it to
            // a non-null String for localizedEnergyElement.
            val wallpaperElement = state.wallpaperElement
            val energySource = if (!wallpaperElement.isNullOrBlank()) {
                stringResource(
                    R.string.today_daily_quote_energy_source,
                    localizedEnergyElement(wallpaperElement),
                )
            } else {
                ""
            }
            val quoteSource = state.quoteSource ?: ""
            // A non-blank quote source takes priority. Otherwise the energy-source line is used,
            // and that line is itself empty when there is no element. For example, a quoteSource
            // of "  " with an element set shows the energy-source text.
            DailyQuoteCard(
                quote = state.quote ?: "",
                source = if (quoteSource.isNotBlank()) quoteSource else energySource,
                element = state.wallpaperElement,
                onClick = onDailyQuoteClick,
                modifier = Modifier.padding(top = 12.dp),
            )
            FeatureEntryCard(
                title = stringResource(R.string.today_blessing_title),
                subtitle = stringResource(R.string.today_blessing_subtitle),
                icon = R.drawable.today_blessing_icon,
                onClick = onBlessingClick,
                modifier = Modifier.padding(top = 40.dp),
            )
            // The 28dp top padding here, against 40dp above, places the two feature cards closer
            // together than the earlier sections.
            FeatureEntryCard(
                title = stringResource(R.string.today_divination_title),
                subtitle = stringResource(R.string.today_divination_subtitle),
                icon = R.drawable.today_divination_icon,
                onClick = onDivinationClick,
                modifier = Modifier.padding(top = 28.dp),
            )
        }
    }
}
