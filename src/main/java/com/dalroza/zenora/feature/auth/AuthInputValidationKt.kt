/*
 * Strips disallowed characters from email and code input, and checks email shape with a
 * case-insensitive pattern.
 */
package com.dalroza.zenora.feature.auth

private val emailPattern =
    Regex(
        pattern = "^[A-Z0-9._%+-]+@[A-Z0-9.-]+\\.[A-Z]{2,}$",
        option = RegexOption.IGNORE_CASE,
    )

private val allowedEmailCharacters = Regex("""[^A-Za-z0-9._%+@-]""")

fun sanitizeEmailInput(value: String): String = value.replace(allowedEmailCharacters, "")

fun isValidEmail(value: String): Boolean = emailPattern.matches(value.trim())

/**
 * Keeps digits only, capped at six; for example, "12a3-4567" becomes "123456".
 */
fun sanitizeVerificationCode(value: String): String =
    value.filter(Char::isDigit).take(6)
