/*
 * A bridge for issue 16 until issue 11 lands: issue 11 writes the real DivinationHexagramHeader in
 * DivinationFlowScreens.kt (same name and parameters). Delete this file when the two meet.
 */
package com.dalroza.zenora.feature.divination

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

@Composable
fun DivinationHexagramHeader(
    input: DivinationInterpretationInput,
    modifier: Modifier = Modifier,
) {
    Text(text = input.castResult.benHexagram.name, modifier = modifier)
}
