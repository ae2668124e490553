/*
 * Shows the intro title on one centered serif line that shrinks to fit its BoxWithConstraints
 * parent. The title is measured once at 32sp, and the font size is scaled by the available width
 * divided by that measured width.
 */
package com.dalroza.zenora.core.ui

import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.UiComposable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextMeasurer
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.sp
import com.dalroza.zenora.R
import com.dalroza.zenora.ui.theme.zenoraSerif

internal object AppSplashTitleContent {
  /**
   * Runs inside BoxWithConstraintsScope, so constraints.maxWidth gives the pixel width the title
   * must fit into.
   */
  internal val lambda_1: @Composable @UiComposable (BoxWithConstraintsScope.() -> Unit) = {
    val flatText: String = stringResource(R.string.auth_intro_title).replace(oldValue = "\n", newValue = " ")
    val style: TextStyle = TextStyle(color = Color.Companion.Black.copy(
        alpha = 0.82f,
    ), fontSize = 32.sp, fontWeight = FontWeight(weight = 500), fontFamily = zenoraSerif, textAlign = TextAlign.Companion.Center)
    val measurer: TextMeasurer = rememberTextMeasurer()
    // Single-line width of the title at full size, used to shrink it to fit the available width
    val textWidth: Int = remember(flatText, measurer) {
      // With no wrapping, this is the full width of the line, and it is recalculated only when the
      // text or measurer changes.
      measurer.measure(text = flatText, style = style, softWrap = false, maxLines = 1).size.width
    }
    val fontScale: Float = if (textWidth > 0) {
      (constraints.maxWidth.toFloat() / textWidth).coerceIn(0.58f, 1f)
    } else {
      // An empty title measures zero, so this branch avoids dividing by zero. For example, a
      // maxWidth of 540 and a textWidth of 720 give a scale of 0.75, which is 24sp. The size never
      // drops below 0.58, about 18.6sp, and Clip cuts off any remaining overflow.
      1f
    }
    Text(text = flatText, modifier = Modifier.Companion.fillMaxWidth(), color = style.color, fontSize = 32.sp * fontScale, fontWeight = FontWeight(weight = 500), fontFamily = zenoraSerif, textAlign = TextAlign.Companion.Center, overflow = TextOverflow.Companion.Clip, softWrap = false, maxLines = 1)
  }
}
