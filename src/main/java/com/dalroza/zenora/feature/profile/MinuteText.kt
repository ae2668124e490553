/*
 * Formats a minute zero-padded to at least two digits, so 5 becomes "05".
 */
package com.dalroza.zenora.feature.profile

internal object MinuteText : (Int) -> String {
    override fun invoke(m: Int): String = "%02d".format(m)
}
