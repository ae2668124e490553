/*
 * Maps a list index to a content type by applying the per-item content-type function to the string
 * at that index.
 */
package com.dalroza.zenora.feature.sutra

internal class SutraDetailTagItemContentType(
    private val contentType: (String) -> Any?,
    private val items: List<String>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return this.contentType(this.items[index])
    }
}
