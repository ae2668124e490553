/*
 * Maps line codes 6 to 9 to yin/yang and changing flags.
 */
package com.dalroza.zenora.feature.divination

enum class SixYaoLineKind(val code: Int, val isYang: Boolean, val isChanging: Boolean) {
    OldYin(6, false, true),
    YoungYang(7, true, false),
    YoungYin(8, false, false),
    OldYang(9, true, true);

    companion object {
        /**
         * Throws NoSuchElementException for any code other than 6, 7, 8 or 9.
         */
        fun fromCode(code: Int): SixYaoLineKind = entries.first { it.code == code }
    }
}
