/*
 * Pads a day to two digits, so 7 becomes 07.
 */
package com.dalroza.zenora.feature.profile

private val BirthdayDayLabel: (Int) -> String = { value -> "%02d".format(value) }
