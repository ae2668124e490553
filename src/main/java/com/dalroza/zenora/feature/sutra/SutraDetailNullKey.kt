/*
 * A key function that ignores its argument and returns null for any item.
 */
package com.dalroza.zenora.feature.sutra

internal object SutraDetailNullKey : (Any?) -> Void? {
    override fun invoke(item: Any?): Void? {
        return null
    }
}
