/*
 * A key function that returns null for every item.
 */
package com.dalroza.zenora.feature.profile

internal object WheelItemDefaultKey : (Any?) -> Nothing? {

    override operator fun invoke(item: Any?): Nothing? = null
}
