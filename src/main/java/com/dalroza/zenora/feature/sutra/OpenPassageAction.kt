/*
 * Passes one passage's code to the supplied open-passage callback each time it is invoked.
 */
package com.dalroza.zenora.feature.sutra

internal class OpenPassageAction(
  private val onOpenPassage: Function1<String, Unit>,
  private val passage: ScripturePassageSummary,
) : Function0<Unit> {
  override fun invoke() {
    onOpenPassage.invoke(passage.passageCode)
  }
}
