/*
 * Helpers for onboarding input: a default birthday, conversion from 12-hour to 24-hour time, and
 * the rule tying custom text to a question's custom option.
 */
package com.dalroza.zenora.feature.onboarding

import com.dalroza.zenora.core.user.UserBirthTime
import com.dalroza.zenora.core.user.UserBirthday
import java.time.LocalDate

fun defaultOnboardingBirthday(today: LocalDate = LocalDate.now()): UserBirthday {
    // LocalDate clamps a leap-day today to the last valid day of that month.
    val date = today.minusYears(18)
    return UserBirthday(date.year, date.monthValue, date.dayOfMonth)
}

// Converts a 12-hour clock time into a 24-hour birth time.
fun onboardingBirthTimeFrom12Hour(hour: Int, minute: Int, isPm: Boolean): UserBirthTime {
    require(hour in 1..12 && minute in 0 until 60)
    // Example: 12 AM gives 0, 12 PM gives 12 and 3 PM gives 15; input out of range throws from
    // require.
    return UserBirthTime(hour % 12 + if (isPm) 12 else 0, minute)
}

fun updatedSelectionForCustomText(
    question: OnboardingQuestion,
    currentSelection: Set<String>,
    value: String,
): Set<String> {
    // Only the first custom option is managed: without one the selection is returned unchanged,
    // blank text removes its key and any other text adds it.
    val customOption = question.options.firstOrNull { it.allowCustom } ?: return currentSelection
    return if (value.isBlank()) {
        currentSelection - customOption.key
    } else {
        currentSelection + customOption.key
    }
}
