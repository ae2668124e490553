/*
 * Shows a year as plain digits without padding, so 1990 stays 1990.
 */
package com.dalroza.zenora.feature.profile

private val BirthdayYearLabel: (Int) -> String = { value -> value.toString() }
