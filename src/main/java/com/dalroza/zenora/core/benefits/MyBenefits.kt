/*
 * Holds a user's premium flag, per-benefit remaining counts and optional membership start and
 * expiry strings, with lookup of a count under any of several aliases.
 */
package com.dalroza.zenora.core.benefits

data class MyBenefits(
    val premium: Boolean,
    val remaining: Map<String, Int>,
    val membershipStartedAt: String? = null,
    val membershipExpiredAt: String? = null,
) {
    fun remainingFor(vararg aliases: String): Int? {
        val normalizedAliases = aliases.map { normalizeBenefitKey(it) }.toSet()
        // Keys and aliases are normalized the same way; the first matching entry in map order
        // wins, and null means no key matched.
        return remaining.entries
            .firstOrNull { (key, _) -> normalizeBenefitKey(key) in normalizedAliases }
            ?.value
    }
}
