/*
 * Enumerates five fixed reasons, each paired with a string resource id for its title.
 */
package com.dalroza.zenora.feature.meditation

import androidx.annotation.StringRes
import com.dalroza.zenora.R

/**
 * title is a resource id rather than text, so it must be resolved through Android resources to get
 * a string.
 */
enum class MeditationReason(@StringRes val title: Int) {
    WorkPressure(R.string.meditation_reason_work_pressure),
    Relationship(R.string.meditation_reason_relationship),
    SelfDoubt(R.string.meditation_reason_self_doubt),
    Unresolved(R.string.meditation_reason_unresolved),
    JustQuiet(R.string.meditation_reason_just_quiet),
}
