/*
 * Renders one tappable chip per chapter of a scripture into a lazy list and highlights the chip
 * whose index matches the selected-chapter state. Each chip's click builds a ChapterSelectAction,
 * which writes the new index and then calls loadCurrentChapter. That call uses the request handle,
 * passage list and failed and loading flags that are handed to this class. Selection is read from
 * MutableIntState during composition, so changing it recolors the chips. Chip labels are 1-based
 * chapter numbers, while the stored selection stays 0-based.
 */
package com.dalroza.zenora.feature.sutra

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.dalroza.zenora.R
import com.dalroza.zenora.core.networking.APICancellable
import com.dalroza.zenora.ui.theme.ZenoraSerif

internal class ChapterRowContent(
  private val detail: ScriptureDetail,
  private val selectedChapter: MutableIntState,
  private val api: ScriptureAPI,
  private val passageRequest: MutableState<APICancellable?>,
  private val passages: MutableState<List<ScripturePassageSummary>?>,
  private val failed: MutableState<Boolean>,
  private val loading: MutableState<Boolean>,
) : Function1<LazyListScope, Unit> {
  /**
   * Used as the content lambda of a lazy list. The selected chip gets a filled Ink background and
   * no border; the others get a transparent fill and a 0.5 dp outline in 15% black.
   */
  override fun invoke(scope: LazyListScope) {
    val items: List<String> = detail.chapters
    // Items are keyed by position (key = null), and ItemContentType returns null for every index,
    // so all chips share one content type.
    scope.items(
      count = items.size,
      key = null,
      contentType = ItemContentType(items),
      itemContent = { index ->
        val value: String = items.get(index = index)
        val selected: Boolean = index == selectedChapter.intValue
        val onClick: Function0<Unit> =
            ChapterSelectAction(detail, index, api, selectedChapter,
            passageRequest, passages, failed, loading)
        Surface(
          onClick = onClick,
          modifier = Modifier.height(height = 36.dp),
          shape = RoundedCornerShape(size = 18.dp),
          color = if (selected) Ink else Color.Transparent,
          tonalElevation = 0.dp,
          shadowElevation = 0.dp,
          border = BorderStroke(width = if (selected) 0.dp else 0.5.dp, color =
              if (selected) Color.Transparent else Color.Black.copy(alpha = 0.15f)),
          interactionSource = null,
          content = { ChapterChipContent(index, selected) },
        )
      },
    )
  }
}

/** Selects a chapter of the navigator and loads its passages. */
private class ChapterSelectAction(
  private val detail: ScriptureDetail,
  private val index: Int,
  private val api: ScriptureAPI,
  private val selectedChapter: MutableIntState,
  private val passageRequest: MutableState<APICancellable?>,
  private val passages: MutableState<List<ScripturePassageSummary>?>,
  private val failed: MutableState<Boolean>,
  private val loading: MutableState<Boolean>,
) : Function0<Unit> {
  /**
   * The selection must be written first, because loadCurrentChapter reads the chapter index from
   * selectedChapter rather than receiving index directly.
   */
  override fun invoke() {
    selectedChapter.intValue = index
    loadCurrentChapter(api, detail, selectedChapter, passageRequest, passages, failed, loading)
  }
}

@Composable
private fun ChapterChipContent(index: Int, selected: Boolean) {
  // The label is centered with 16 dp of horizontal padding inside the 36 dp-tall rounded surface.
  Box(Modifier.padding(horizontal = 16.dp), contentAlignment = Alignment.Center) {
    // The label shows index + 1 through the sutra_chapter_number format string, so the chip at
    // index 0 reads as chapter 1.
    Text(
      text = stringResource(R.string.sutra_chapter_number, index + 1),
      color = if (selected) Color.White else Ink,
      fontFamily = ZenoraSerif,
      fontSize = 13.sp,
    )
  }
}
