package com.dalroza.zenora.feature.sutra

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.dalroza.zenora.core.networking.APICancellable

/**
 * Builds one rounded chip per chapter name; chips have no key, so Compose tracks them by position.
 */
private class ChapterRowContent(
  private val detail: ScriptureDetail,
  private val selectedChapter: MutableIntState,
  private val api: ScriptureAPI,
  private val passageRequest: MutableState<APICancellable?>,
  private val passages: MutableState<List<ScripturePassageSummary>?>,
  private val failed: MutableState<Boolean>,
  private val loading: MutableState<Boolean>,
) : Function1<LazyListScope, Unit> {
  override fun invoke(scope: LazyListScope) {
    val items: List<String> = detail.chapters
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
