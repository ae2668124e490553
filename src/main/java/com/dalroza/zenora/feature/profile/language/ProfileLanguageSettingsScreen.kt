/*
 * Shows a settings screen where the user picks one of four app languages from a card of tappable
 * rows, with a filled circle marking the current choice. The selection lives in local Compose
 * state, seeded from the language manager. A tap on a different row updates that state, calls
 * prepareForLanguageChange on the host when it is a MainActivity, passes the choice to the
 * manager, and on versions before Android 13 recreates the host. The private findActivity
 * extension unwraps the composition's Context to reach that host activity.
 */
package com.dalroza.zenora.feature.profile.language

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.os.Build
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalroza.zenora.MainActivity
import com.dalroza.zenora.R
import com.dalroza.zenora.core.designsystem.ZenoraCard
import com.dalroza.zenora.core.designsystem.ZenoraTopBar
import com.dalroza.zenora.core.localization.AppLanguage
import com.dalroza.zenora.core.localization.AppLanguageManager
import com.dalroza.zenora.ui.theme.zenoraBackground
import com.dalroza.zenora.ui.theme.zenoraTextPrimary

@Composable
fun ProfileLanguageSettingsScreen(
    languageManager: AppLanguageManager,
    onBack: () -> Unit,
    modifier: Modifier = Modifier
) {
    // This is the composition's Context, which may be a ContextWrapper rather than the Activity
    // itself, so the click handler unwraps it with findActivity before casting.
    val activity = LocalContext.current
    // Read from the manager only on first composition and then kept across recompositions, so the
    // checkmark follows taps here rather than later changes made through the manager elsewhere.
    var selected by remember { mutableStateOf(languageManager.getCurrentLanguage()) }
    // Row order on screen follows this list, and each language value is compared with selected by
    // equality to decide which row shows the mark.
    val options = listOf(
        LanguageOption(AppLanguage.System, R.string.language_system),
        LanguageOption(AppLanguage.English, R.string.language_english),
        LanguageOption(AppLanguage.SimplifiedChinese, R.string.language_simplified_chinese),
        LanguageOption(AppLanguage.TraditionalChinese, R.string.language_traditional_chinese)
    )

    Column(
        modifier
            .fillMaxSize()
            .background(zenoraBackground)
            .statusBarsPadding()
            .navigationBarsPadding()
    ) {
        ZenoraTopBar(
            backContentDescription = stringResource(R.string.profile_settings_back),
            onBack = onBack,
            title = stringResource(R.string.profile_settings_language)
        )
        ZenoraCard(
            modifier = Modifier
                .padding(start = 20.dp, top = 20.dp, end = 20.dp)
                .fillMaxWidth(),
            shape = RoundedCornerShape(16.dp)
        ) {
            Column {
                options.forEachIndexed { index, option ->
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(60.dp)
                            .clickable {
                                // Tapping the row that is already selected does nothing, so it
                                // neither calls the manager again nor recreates the activity.
                                if (selected != option.language) {
                                    selected = option.language
                                    val hostActivity = activity.findActivity()
                                    // The safe cast yields null when the host is not a
                                    // MainActivity or no Activity was found, and the optional
                                    // calls below are then skipped.
                                    val mainActivity = hostActivity as? MainActivity
                                    mainActivity?.prepareForLanguageChange()
                                    // prepareForLanguageChange runs before the new language is
                                    // stored, and both run before any recreation.
                                    languageManager.setLanguage(option.language)
                                    // Below Android 13 the activity has to be recreated to pick up the new locale
                                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                                        // A MainActivity host goes through its own
                                        // recreateForLanguageChange, while any other Activity gets
                                        // a plain recreate; if no Activity was found, nothing is
                                        // recreated.
                                        if (mainActivity != null) {
                                            mainActivity.recreateForLanguageChange()
                                        } else {
                                            hostActivity?.recreate()
                                        }
                                    }
                                }
                            }
                            .padding(horizontal = 16.dp)
                    ) {
                        Text(
                            text = stringResource(option.title),
                            modifier = Modifier.weight(1f),
                            color = zenoraTextPrimary,
                            fontSize = 14.sp,
                            fontWeight = FontWeight.SemiBold
                        )
                        // The 22dp circle is filled with the primary text colour only for the
                        // selected row, behind the white mark text.
                        Box(
                            modifier = Modifier
                                .size(22.dp)
                                .clip(CircleShape)
                                .background(if (selected == option.language) zenoraTextPrimary else Color.Transparent),
                            contentAlignment = Alignment.Center
                        ) {
                            if (selected == option.language) {
                                Text(text = stringResource(R.string.language_selected_mark), color = Color.White, fontSize = 13.sp)
                            } else {
                                // Unselected rows get a 21dp faint grey disc instead, about 1dp
                                // smaller than the filled selection circle.
                                Box(Modifier.size(21.dp).clip(CircleShape).background(Color.Black.copy(alpha = 0.08f)))
                            }
                        }
                    }
                    // Dividers go only between rows: with four options at indices 0 to 3, dividers
                    // follow rows 0, 1 and 2, giving three.
                    if (index != options.lastIndex) {
                        HorizontalDivider(Modifier.padding(horizontal = 16.dp), color = Color.Black.copy(alpha = 0.04f))
                    }
                }
            }
        }
    }
}

/**
 * Follows baseContext through nested wrappers until it reaches an Activity, and returns null when
 * the chain ends in a Context that is neither; tailrec turns the recursion into a loop.
 */
private tailrec fun Context.findActivity(): Activity? = when (this) {
    is Activity -> this
    is ContextWrapper -> baseContext.findActivity()
    else -> null
}
