/*
 * Turns a key function that takes an index and a passage into one that takes only an index, by
 * looking up the passage at that index.
 */
package com.dalroza.zenora.feature.sutra

private class PassageKey(
  private val key: Function2<Int, ScripturePassageSummary, Any>,
  private val items: List<ScripturePassageSummary>,
) : Function1<Int, Any> {
  override fun invoke(index: Int): Any = key.invoke(
      index,
      items.get(index = index),
  )
}
