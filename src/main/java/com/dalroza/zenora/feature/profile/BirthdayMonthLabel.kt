/*
 * Pads a month to two digits, so 3 becomes 03.
 */
package com.dalroza.zenora.feature.profile

private val BirthdayMonthLabel: (Int) -> String = { value -> "%02d".format(value) }
