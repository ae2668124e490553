package com.dalroza.zenora.ui

// Uses the page index itself as the key.
internal object IntIdentity : (Int) -> Int {
    /**
     * Page indices 0 to 2 are distinct, so each key is unique.
     */
    override operator fun invoke(arg: Int): Int = arg
}
