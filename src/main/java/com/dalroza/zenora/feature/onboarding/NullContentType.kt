/*
 * Content-type function that ignores its item and always returns null.
 */
package com.dalroza.zenora.feature.onboarding

private object NullContentType : Function1<Any?, Nothing?> {
    override fun invoke(item: Any?): Nothing? = null
}
