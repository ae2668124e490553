package com.dalroza.zenora.feature.profile

/**
 * Resolves the content type of the item at the given index.
 */
internal class WheelItemContentTypeAt(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {

    /**
     * Like WheelItemKeyAt, index must lie within items.
     */
    override operator fun invoke(index: Int): Any? = contentType(items[index])
}
