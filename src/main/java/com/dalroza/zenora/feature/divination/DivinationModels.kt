/*
 * Turns a primary and an optional transformed binary code into a SixYaoHexagram, marking each line
 * whose bit differs as old.
 */
package com.dalroza.zenora.feature.divination

fun sixYaoHexagramFromBinaryCodes(
    primaryBinaryCode: String,
    transformedBinaryCode: String?,
): SixYaoHexagram {
    // Non-binary characters are dropped, then the result is fixed at six bits: "101" becomes
    // "000101" and "11001100" becomes "001100".
    val primary = primaryBinaryCode.filter { it == '0' || it == '1' }.padStart(6, '0').takeLast(6)
    // Without a transformed code it equals primary, so no line is changing.
    val transformed = transformedBinaryCode
        ?.filter { it == '0' || it == '1' }
        ?.padStart(6, '0')
        ?.takeLast(6)
        ?: primary

    // A line whose bit differs in the transformed code is a changing (old) line
    val bottomUp = primary.indices.map { index ->
        val isYang = primary[index] == '1'
        val isChanging = primary[index] != transformed[index]
        when {
            isChanging && isYang -> SixYaoLineKind.OldYang
            isChanging -> SixYaoLineKind.OldYin
            isYang -> SixYaoLineKind.YoungYang
            else -> SixYaoLineKind.YoungYin
        }
    }

    // The string's first character is taken as the bottom line, and reversing passes the lines in
    // the opposite order.
    return SixYaoHexagram(bottomUp.reversed())
}
