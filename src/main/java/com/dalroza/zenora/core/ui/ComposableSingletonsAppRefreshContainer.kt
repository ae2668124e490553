/*
 * Shows a refresh message as one centered serif line, 10dp below the preceding content, in the
 * primary text color at 80% opacity. Text longer than one line is cut off because maxLines is 1.
 */
package com.dalroza.zenora.core.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.UiComposable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalroza.zenora.ui.theme.zenoraSerif
import com.dalroza.zenora.ui.theme.zenoraTextPrimary

internal object AppRefreshMessageContent {
  /**
   * The caller supplies the message string each time the lambda is invoked.
   */
  internal val lambda_1: @Composable @UiComposable ((String) -> Unit) = { message: String ->
    Text(text = message, modifier = Modifier.padding(top = 10.dp), color = zenoraTextPrimary.copy(
        alpha = 0.8f,
    ), fontSize = 14.sp, fontWeight = FontWeight(weight = 600), fontFamily = zenoraSerif, textAlign = TextAlign.Companion.Center, maxLines = 1)
  }
}
