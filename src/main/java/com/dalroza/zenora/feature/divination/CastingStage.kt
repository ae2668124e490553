/*
 * Lists the casting steps in order, lower lines before upper ones, ending in Complete.
 */
package com.dalroza.zenora.feature.divination

internal enum class CastingStage {
    Intro,
    FirstReady,
    FirstShake,
    RevealingLowerLines,
    LowerComplete,
    SecondReady,
    SecondShake,
    RevealingUpperLines,
    UpperComplete,
    Complete
}
