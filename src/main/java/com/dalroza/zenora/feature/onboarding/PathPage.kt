package com.dalroza.zenora.feature.onboarding

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.unit.sp
import com.dalroza.zenora.R

/** The seven stages of the path, one under the other in the 375-wide design canvas, 163 apart. */
internal val onboardingPathStages: List<PathStageLayout> = List(7) { index ->
    PathStageLayout(nodeX = 28f, nodeY = 176f + index * 163f, textX = 56f, textY = 172f + index * 163f, textWidth = 290f)
}

/** The line drawn from each stage's node down to the next one. */
internal val onboardingPathVectors: List<PathVectorLayout> = listOf(
    R.drawable.onboarding_path_vector49,
    R.drawable.onboarding_path_vector50,
    R.drawable.onboarding_path_vector51,
    R.drawable.onboarding_path_vector52,
    R.drawable.onboarding_path_vector53,
    R.drawable.onboarding_path_vector54,
).mapIndexed { index, resource -> PathVectorLayout(resource, x = 35f, y = 196f + index * 163f, width = 2f, height = 139f) }

/** The 14-day path in seven stages of two days; its button starts the path. */
@Composable
internal fun PathPage(action: () -> Unit) {
    // Chinese text sets the stage number beside its title; other languages stack them.
    val usesEnglishLayout = LocalConfiguration.current.locales[0].language != "zh"
    LazyColumn(modifier = Modifier.fillMaxSize()) {
        item {
            PathPageItem(
                // The flow already keeps its pages below the status bar.
                statusBarTop = 0f,
                titleFontSize = 28.sp,
                subtitleFontSize = 14.sp,
                stageLayouts = onboardingPathStages,
                onStart = action,
                stageTitles = listOf(
                    R.string.onboarding_path_stage_1, R.string.onboarding_path_stage_2, R.string.onboarding_path_stage_3,
                    R.string.onboarding_path_stage_4, R.string.onboarding_path_stage_5, R.string.onboarding_path_stage_6,
                    R.string.onboarding_path_stage_7,
                ),
                usesEnglishLayout = usesEnglishLayout,
                stageNumberFontSize = 14.sp,
                englishHeaderLineHeight = 20.sp,
                englishFinalStageFontSize = 16.sp,
                englishStageFontSize = 15.sp,
                chineseHeaderLineHeight = 22.sp,
                chineseFinalStageFontSize = 17.sp,
                chineseStageFontSize = 16.sp,
                englishFinalDayBodyFontSize = 12.sp,
                dayBodyFontSize = 13.sp,
                finalDayLineHeight = 17.sp,
                regularDayLineHeight = 18.sp,
                dayLabelFontSize = 12.sp,
                dayBodies = listOf(
                    R.string.onboarding_path_day_1, R.string.onboarding_path_day_2, R.string.onboarding_path_day_3,
                    R.string.onboarding_path_day_4, R.string.onboarding_path_day_5, R.string.onboarding_path_day_6,
                    R.string.onboarding_path_day_7, R.string.onboarding_path_day_8, R.string.onboarding_path_day_9,
                    R.string.onboarding_path_day_10, R.string.onboarding_path_day_11, R.string.onboarding_path_day_12,
                    R.string.onboarding_path_day_13, R.string.onboarding_path_day_14,
                ),
            )(this)
        }
    }
}
