/*
 * Records whether an interpretation input came from a casting or from history.
 */
package com.dalroza.zenora.feature.divination

enum class DivinationInterpretationSource {
    Casting,
    History,
}
