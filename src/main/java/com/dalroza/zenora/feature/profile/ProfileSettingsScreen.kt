/*
 * Lays out the settings page from a list of row models grouped into three cards: preferences,
 * legal pages and feedback, then account actions. Every value shown and every action comes from
 * the caller's parameters; the only state kept here is whether the delete confirmation is open.
 * SettingsRow reads each row model's optional fields to decide whether to show detail text, a
 * switch and a chevron. Account deletion goes through an AlertDialog whose confirm button closes
 * the dialog and then calls onDeleteAccount.
 */
package com.dalroza.zenora.feature.profile

import android.text.format.Formatter
import androidx.compose.foundation.Image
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
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalroza.zenora.R
import com.dalroza.zenora.core.designsystem.ZenoraCard
import com.dalroza.zenora.ui.theme.ZenoraBackground
import com.dalroza.zenora.ui.theme.ZenoraTextPrimary
import com.dalroza.zenora.ui.theme.ZenoraTextTertiary

/**
 * Stateless settings page: language, usage analytics, the image cache, the legal pages, feedback,
 * log out and account deletion, which asks for confirmation first.
 */
@Composable
fun ProfileSettingsScreen(
    onBack: () -> Unit,
    onLogoutClick: () -> Unit,
    isLoggingOut: Boolean,
    imageCacheDiskSizeBytes: Long,
    onClearImageCache: () -> Unit,
    onOpenPrivacyPolicy: () -> Unit,
    onOpenEulaPolicy: () -> Unit,
    analyticsEnabled: Boolean,
    onAnalyticsEnabledChange: (Boolean) -> Unit,
    onChangeLanguage: () -> Unit,
    contactSupportEmail: () -> Unit,
    onDeleteAccount: () -> Unit,
    currentLanguageLabel: String,
    modifier: Modifier = Modifier,
) {
    // Needed by the platform file-size formatter below.
    val context = LocalContext.current
    // Kept with plain remember, so an open confirmation is not saved if the activity is recreated.
    var confirmsDelete by remember { mutableStateOf(false) }
    // A zero or negative size shows the dedicated zero label; a positive one is formatted with
    // short units by Android's Formatter for the context's locale.
    val cacheSize = if (imageCacheDiskSizeBytes <= 0) {
        stringResource(R.string.profile_settings_cache_zero)
    } else {
        Formatter.formatShortFileSize(context, imageCacheDiskSizeBytes)
    }
    // Rebuilt on every recomposition from the current parameters, so the language label, cache
    // size and logout text always reflect the latest values. The analytics action sends the
    // opposite of the current value, and the logout row only changes its label while logging out,
    // staying clickable.
    val sections = listOf(
        listOf(
            SettingsRowModel(R.string.profile_settings_language, detail = currentLanguageLabel, onClick = onChangeLanguage),
            SettingsRowModel(
                R.string.profile_settings_analytics,
                toggle = analyticsEnabled,
                showsChevron = false,
                onClick = { onAnalyticsEnabledChange(!analyticsEnabled) },
            ),
            SettingsRowModel(R.string.profile_settings_clear_cache, detail = cacheSize, showsChevron = false, onClick = onClearImageCache),
        ),
        listOf(
            SettingsRowModel(R.string.profile_settings_privacy_policy, onClick = onOpenPrivacyPolicy),
            SettingsRowModel(R.string.profile_settings_user_agreement, onClick = onOpenEulaPolicy),
            SettingsRowModel(R.string.profile_settings_feedback, onClick = contactSupportEmail),
        ),
        listOf(
            SettingsRowModel(
                if (isLoggingOut) R.string.profile_settings_logging_out else R.string.profile_settings_logout,
                showsChevron = false,
                onClick = onLogoutClick,
            ),
            SettingsRowModel(R.string.profile_settings_delete_account, showsChevron = false, onClick = { confirmsDelete = true }),
        ),
    )

    Box(modifier = modifier.fillMaxSize().background(ZenoraBackground)) {
        LazyColumn(modifier = Modifier.fillMaxSize().statusBarsPadding().navigationBarsPadding()) {
            item {
                with(ProfileSecondaryTopBarItem(onBack, stringResource(R.string.profile_settings_title))) { Content() }
            }
            // One card per section, in list order.
            items(sections) { rows ->
                ZenoraCard(
                    shape = RoundedCornerShape(16.dp),
                    modifier = Modifier.fillMaxWidth().padding(start = 20.dp, top = 20.dp, end = 20.dp),
                ) {
                    Column {
                        rows.forEachIndexed { index, row ->
                            SettingsRow(row)
                            // Separators go between rows only, none after the last one.
                            if (index != rows.lastIndex) EditSeparator()
                        }
                    }
                }
            }
        }
    }

    // Tapping outside, pressing back and the cancel button all just close the dialog; only confirm
    // calls onDeleteAccount, after clearing the flag.
    if (confirmsDelete) {
        AlertDialog(
            onDismissRequest = { confirmsDelete = false },
            confirmButton = {
                TextButton(
                    onClick = {
                        confirmsDelete = false
                        onDeleteAccount()
                    },
                ) {
                    Text(text = stringResource(R.string.profile_settings_delete_confirm))
                }
            },
            dismissButton = {
                TextButton(onClick = { confirmsDelete = false }) {
                    Text(text = stringResource(R.string.profile_settings_delete_cancel))
                }
            },
            title = { Text(text = stringResource(R.string.profile_settings_delete_title)) },
            text = { Text(text = stringResource(R.string.profile_settings_delete_message)) },
        )
    }
}

@Composable
private fun SettingsRow(row: SettingsRowModel) {
    // clickable comes before the horizontal padding, so the whole 56dp row, padding included,
    // takes taps; a row without an onClick gets no click handling.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(56.dp)
            .then(row.onClick?.let { Modifier.clickable(onClick = it) } ?: Modifier)
            .padding(horizontal = 16.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = stringResource(row.title),
            modifier = Modifier.weight(1f),
            color = ZenoraTextPrimary,
            fontSize = 14.sp,
            fontWeight = FontWeight.SemiBold,
        )
        // The optional parts follow the weighted title in a fixed order: detail text, then switch,
        // then chevron.
        row.detail?.let { Text(text = it, color = ZenoraTextTertiary, fontSize = 14.sp) }
        // The switch flips through the row's own action, so both lead to the same change.
        row.toggle?.let { checked -> Switch(checked = checked, onCheckedChange = { row.onClick?.invoke() }) }
        if (row.showsChevron) {
            Image(
                painter = painterResource(R.drawable.profile_chevron_row),
                contentDescription = null,
                modifier = Modifier.padding(start = 8.dp).size(16.dp),
            )
        }
    }
}
