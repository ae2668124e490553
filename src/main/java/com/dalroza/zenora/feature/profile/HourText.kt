/*
 * Formats an hour zero-padded to at least two digits, so 7 becomes "07".
 */
package com.dalroza.zenora.feature.profile

internal object HourText : (Int) -> String {
    override fun invoke(h: Int): String = "%02d".format(h)
}
