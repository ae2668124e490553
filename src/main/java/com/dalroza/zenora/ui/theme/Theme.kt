/*
 * Defines the app's light palette and its serif font family, then wraps content in a Material 3
 * theme built from them. The colour values feed ZenoraColorScheme, which ZenoraTheme hands to
 * MaterialTheme. The lower-case aliases point at the same objects, so either spelling gives the
 * same colour or font.
 */
package com.dalroza.zenora.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import com.dalroza.zenora.R

val ZenoraBackground = Color(0xFFF6F1E8)
val ZenoraSurface = Color(0xFFFFFCF7)
val ZenoraCardBorder = Color(0xFFE4DACB)
val ZenoraTextPrimary = Color(0xFF2E2A25)
val ZenoraTextSecondary = Color(0xFF6B6258)
val ZenoraTextTertiary = Color(0xFF9A9084)

/**
 * Each of the three bundled faces is registered under one weight; text asking for any other weight
 * gets whichever of these Compose's font matching picks.
 */
val ZenoraSerif = FontFamily(
    Font(R.font.noto_serif_sc_regular, FontWeight.Normal),
    Font(R.font.noto_serif_sc_medium, FontWeight.Medium),
    Font(R.font.noto_serif_sc_semibold, FontWeight.SemiBold),
)

// The same values under the lower-case names that much of the app uses (their getters need other
// JVM names than the capitalised ones').
@get:JvmName("getLowerCaseZenoraBackground") val zenoraBackground = ZenoraBackground
@get:JvmName("getLowerCaseZenoraTextPrimary") val zenoraTextPrimary = ZenoraTextPrimary
@get:JvmName("getLowerCaseZenoraTextSecondary") val zenoraTextSecondary = ZenoraTextSecondary
@get:JvmName("getLowerCaseZenoraTextTertiary") val zenoraTextTertiary = ZenoraTextTertiary
@get:JvmName("getLowerCaseZenoraSerif") val zenoraSerif = ZenoraSerif

/**
 * Only these roles are set; every other role, such as secondary or error, keeps the
 * lightColorScheme default.
 */
private val ZenoraColorScheme = lightColorScheme(
    primary = ZenoraTextPrimary,
    onPrimary = ZenoraSurface,
    background = ZenoraBackground,
    onBackground = ZenoraTextPrimary,
    surface = ZenoraSurface,
    onSurface = ZenoraTextPrimary,
    onSurfaceVariant = ZenoraTextSecondary,
    outline = ZenoraCardBorder,
)

@Composable
fun ZenoraTheme(content: @Composable () -> Unit) {
    // Content reads these colours through MaterialTheme.colorScheme; typography and shapes stay at
    // Material's defaults.
    MaterialTheme(colorScheme = ZenoraColorScheme, content = content)
}
