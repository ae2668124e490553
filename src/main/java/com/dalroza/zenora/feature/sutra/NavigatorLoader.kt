/*
 * Runs the two-step load of a scripture navigator: fetch the scripture detail, pick a starting
 * chapter, then fetch that chapter's passages. Both steps write into Compose state owned by the
 * caller and share one failed flag and one loading flag. Each step cancels its previous request
 * handle before issuing a new one and clears the handle when its completion runs.
 * NavigatorRetryAction reruns the whole sequence with the same arguments.
 */
package com.dalroza.zenora.feature.sutra

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import com.dalroza.zenora.core.networking.APICancellable

internal fun loadNavigator(
  api: ScriptureAPI,
  scriptureCode: String,
  detailRequest: MutableState<APICancellable?>,
  failed: MutableState<Boolean>,
  loading: MutableState<Boolean>,
  initialChapterIndex: Int,
  detail: MutableState<ScriptureDetail?>,
  selectedChapter: MutableIntState,
  passageRequest: MutableState<APICancellable?>,
  passageState: MutableState<List<ScripturePassageSummary>?>,
): Unit {
  // Any earlier detail request is cancelled before a new one starts. The returned handle is stored
  // so that a later call or retry can cancel it.
  detailRequest.value?.cancel()
  failed.value = false
  loading.value = true
  detailRequest.value = api.detail(code = scriptureCode, completion =
      object : Function1<Result<ScriptureDetail>, Unit> {
    override fun invoke(result: Result<ScriptureDetail>) {
      // The completion clears loading and the stored handle before it inspects the result, so both
      // are reset on success and on failure alike.
      loading.value = false
      detailRequest.value = null
      // On failure the detail state is left unchanged and no chapter load starts.
      val value: ScriptureDetail = result.getOrNull() ?: run {
        failed.value = true
        return
      }
      detail.value = value
      // Clamp the initial chapter into the range of existing chapters.
      val target: Int = initialChapterIndex
      // For example, an initial index of 7 with 5 chapters becomes 4. With no chapters the range
      // is 0 until 1, which gives 0, and loadCurrentChapter then finds no chapter code.
      selectedChapter.intValue = target.coerceIn(0 until
              value.chapters.size.coerceAtLeast(minimumValue = 1))
      loadCurrentChapter(api, value, selectedChapter, passageRequest,
          passageState, failed, loading)
    }
  })
}

/**
 * Holds every argument loadNavigator needs, so it can be passed as a retry callback that takes no
 * arguments.
 */
internal class NavigatorRetryAction(
  private val api: ScriptureAPI,
  private val scriptureCode: String,
  private val detailRequest: MutableState<APICancellable?>,
  private val failed: MutableState<Boolean>,
  private val loading: MutableState<Boolean>,
  private val initialChapterIndex: Int,
  private val detail: MutableState<ScriptureDetail?>,
  private val selectedChapter: MutableIntState,
  private val passageRequest: MutableState<APICancellable?>,
  private val passageState: MutableState<List<ScripturePassageSummary>?>,
) : Function0<Unit> {
  override fun invoke() {
    loadNavigator(api, scriptureCode, detailRequest, failed, loading,
        initialChapterIndex, detail, selectedChapter, passageRequest, passageState)
  }
}

/**
 * Loads the passages of the selected chapter. The list reads null while they load; a failure
 * raises the failed flag and leaves it null.
 */
internal fun loadCurrentChapter(
  api: ScriptureAPI,
  detail: ScriptureDetail,
  selectedChapter: MutableIntState,
  passageRequest: MutableState<APICancellable?>,
  passageState: MutableState<List<ScripturePassageSummary>?>,
  failed: MutableState<Boolean>,
  loading: MutableState<Boolean>,
): Unit {
  // Cancelling first and then nulling the list makes the UI show the loading placeholder instead
  // of the previous chapter's passages.
  passageRequest.value?.cancel()
  passageState.value = null
  // A scripture with no chapters has no passages to list.
  val chapterCode: String = detail.chapters.getOrNull(selectedChapter.intValue) ?: run {
    passageState.value = emptyList()
    return
  }
  // The empty-chapter return above happens before these flags are reset.
  failed.value = false
  loading.value = true
  passageRequest.value = api.chapterPassages(detail.scriptureCode, chapterCode) { result ->
    loading.value = false
    passageRequest.value = null
    result.onSuccess { passageState.value = it.list }.onFailure { failed.value = true }
  }
}
