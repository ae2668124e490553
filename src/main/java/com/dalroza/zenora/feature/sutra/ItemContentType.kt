package com.dalroza.zenora.feature.sutra

// Content type for list items: reads the item and reports no specific type.
internal class ItemContentType(
  private val items: List<*>,
) : Function1<Int, Any?> {
  override fun invoke(index: Int): Any? {
    // Still throws for an index outside the list. Returning null gives every item the same content
    // type.
    items.get(index = index)
    return null
  }
}
