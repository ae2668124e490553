/*
 * Gives every valid list index a null content type; an out-of-range index throws during the
 * lookup.
 */
package com.dalroza.zenora.feature.sutra

internal class SutraDetailPassageItemContentType(private val items: List<ScripturePassageSummary>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
