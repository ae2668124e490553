/*
 * Only two sides exist, Leading and Trailing, so an exhaustive when needs no else branch.
 */
package com.dalroza.zenora.feature.divination

internal enum class HexagramLineLabelSide {
    Leading,
    Trailing,
}
