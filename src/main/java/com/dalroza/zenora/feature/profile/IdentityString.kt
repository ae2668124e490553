package com.dalroza.zenora.feature.profile

/**
 * Returns its input string unchanged wherever a String-to-String mapping is required.
 */
internal object IdentityString : (String) -> String {
    override fun invoke(value: String): String = value
}
