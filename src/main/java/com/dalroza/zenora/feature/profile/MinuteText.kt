package com.dalroza.zenora.feature.profile

private object MinuteText : (Int) -> String {
    /**
     * Pads to two digits, for example 5 becomes "05".
     */
    override fun invoke(m: Int): String = "%02d".format(m)
}
