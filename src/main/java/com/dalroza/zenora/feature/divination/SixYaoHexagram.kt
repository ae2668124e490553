/*
 * Holds six bottom-to-top line kinds and derives top-to-bottom 1/0 codes for the hexagram and for
 * its changed form, in which changing lines are flipped.
 */
package com.dalroza.zenora.feature.divination

data class SixYaoHexagram(val linesFromBottom: List<SixYaoLineKind>) {
    init {
        // Throws IllegalArgumentException unless exactly six lines are given, so both codes are
        // six characters.
        require(linesFromBottom.size == 6)
    }

    /** 上到下 6 位，1 陽 0 陰 */
    val binaryCode: String =
        linesFromBottom.asReversed().joinToString("") { kind -> if (kind.isYang) "1" else "0" }

    /** 變卦：動爻陰陽互換後的上到下 6 位 */
    val changedBinaryCode: String =
        linesFromBottom.asReversed().joinToString("") { kind -> if (kind.isChanging) (if (kind.isYang) "0" else "1") else (if (kind.isYang) "1" else "0") }
}
