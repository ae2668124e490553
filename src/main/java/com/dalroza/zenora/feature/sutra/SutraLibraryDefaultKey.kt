/*
 * Key function returning null for every item passed in.
 */
package com.dalroza.zenora.feature.sutra

internal object SutraLibraryDefaultKey : (Any) -> Nothing? {
    override fun invoke(item: Any): Nothing? = null
}
